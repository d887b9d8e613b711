/*
 * Contract for a view that shows selection cards of one fragment type, with one call for the first
 * display and one for updates.
 */
package com.zalnenor.android.ui.selection.view;

import com.zalnenor.android.ui.selection.model.SelectionCardItem;

import java.util.List;

public interface SelectionViewable {
    void displaySelectionView(List<SelectionCardItem> selectionCardData, int fragmentType);

    void updateSelectionView(List<SelectionCardItem> selectionCardData, int fragmentType);
}
