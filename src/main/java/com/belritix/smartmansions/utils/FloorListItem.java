package com.belritix.smartmansions.utils;

/**
 * A row of the list of stops: either a floor header, which has only a label, or a stop with its
 * icon, floor, transcript, position in the tour and availability.
 */
public class FloorListItem extends SimpleListItem {
    private final String mExtraData;
    private final int mRoomPosition;
    private final String mListItemAvailable;

    /**
     * A floor header.
     */
    public FloorListItem(String label) {
        // A header has no icon (0), no floor, transcript or availability, and position -1.
        this(label, 0, null, null, -1, null);
    }

    /**
     * A stop.
     * @param label the stop's number and name
     * @param iconResId the drawable of the row's icon
     * @param floorName the stop's floor, shown as the second label
     * @param extraData the stop's transcript
     * @param roomPosition the stop's position in the tour
     * @param availableText "No" when the stop is not open in a demo tour
     */
    public FloorListItem(String label, int iconResId, String floorName, String extraData,
                         int roomPosition, String availableText) {
        super(label, iconResId, floorName);
        mExtraData = extraData;
        mRoomPosition = roomPosition;
        mListItemAvailable = availableText;
    }

    public String getExtraData() {
        return mExtraData;
    }

    public int getRoomPosition() {
        return mRoomPosition;
    }

    public String getListItemAvailable() {
        return mListItemAvailable;
    }
}
