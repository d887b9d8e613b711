package com.belritix.smartmansions.utils;

/**
 * One row of a simple list: a label, an icon and a second, smaller label.
 */
public class SimpleListItem {
    private final String mMenuItemLabel;
    private final int mMenuItemIconId;
    private final String mExtraItemLabel;

    /**
     * @param menuItemLabel the row's text
     * @param menuItemIconId the drawable of the row's icon, or 0 for none
     * @param extraItemLabel the row's second text; may be null
     */
    public SimpleListItem(String menuItemLabel, int menuItemIconId, String extraItemLabel) {
        mMenuItemLabel = menuItemLabel;
        mMenuItemIconId = menuItemIconId;
        mExtraItemLabel = extraItemLabel;
    }

    public String getMenuItemLabel() {
        return mMenuItemLabel;
    }

    public int getMenuItemIconId() {
        return mMenuItemIconId;
    }

    public String getExtraItemLabel() {
        return mExtraItemLabel;
    }
}
