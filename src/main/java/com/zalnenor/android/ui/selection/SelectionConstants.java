package com.zalnenor.android.ui.selection;

/**
 * Shared by the classes of the selection screens, as RideUserConstants is by the ride data.
 */
public interface SelectionConstants {
}
