package com.belritix.smartmansions.tools;

/**
 * Where a tour in a list stands: its content is on the device, it is downloading, or neither.
 */
public enum TourState {
    AVAILABLE,
    /**
     * Rows in this state swipe to Cancel unless the controller is delete-only.
     */
    DOWNLOADING,
    NOT_AVAILABLE
}
