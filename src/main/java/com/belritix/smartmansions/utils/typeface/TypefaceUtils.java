package com.belritix.smartmansions.utils.typeface;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Puts the app's font on text views.
 */
public final class TypefaceUtils {

    private TypefaceUtils() {
    }

    /**
     * Sets the app's font of the style; before the fonts are loaded the system font of the style
     * is used.
     * @param style {@link Typeface#NORMAL} (0) or {@link Typeface#BOLD} (1)
     */
    public static void setTypeFace(TextView textView, int style) {
        Typeface typeface = TypefaceManager.getTypeface(style);
        if (typeface != null) {
            textView.setTypeface(typeface);
        } else {
            textView.setTypeface(Typeface.create(textView.getTypeface(), style));
        }
    }
}
