package com.belritix.smartmansions.utils;

import android.content.res.Resources;

/**
 * Finds the drawables that the tour catalogue names by their resource name.
 */
public class IconResourceHelper {
    private final Resources mResources;
    private final String mPackageName;

    public IconResourceHelper(Resources resources, String packageName) {
        mResources = resources;
        mPackageName = packageName;
    }

    /**
     * @param drawableName the name of a drawable, without extension
     * @return its resource id, or 0 when there is no drawable of that name
     */
    public int getDrawableIdentifier(String drawableName) {
        return mResources.getIdentifier(drawableName, "drawable", mPackageName);
    }
}
