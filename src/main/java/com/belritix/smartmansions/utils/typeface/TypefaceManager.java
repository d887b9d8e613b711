package com.belritix.smartmansions.utils.typeface;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.belritix.smartmansions.utils.FileLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Loads the app's fonts once. The font map is an xml resource of
 * {@code <font style="normal|bold" asset="fonts/....ttf"/>} entries naming font files in the assets.
 */
public final class TypefaceManager {
    private static final String TAG = TypefaceManager.class.getSimpleName();
    private static final SparseArray<Typeface> TYPEFACES = new SparseArray<>();

    private TypefaceManager() {
    }

    /**
     * Reads the font map and loads its fonts.
     * @param context a context to reach the resources and assets
     * @param fontsXmlResId the xml resource of the font map
     */
    public static void initialize(Context context, int fontsXmlResId) {
        try (XmlResourceParser parser = context.getResources().getXml(fontsXmlResId)) {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "font".equals(parser.getName())) {
                    int style = "bold".equals(parser.getAttributeValue(null, "style"))
                            ? Typeface.BOLD : Typeface.NORMAL;
                    String asset = parser.getAttributeValue(null, "asset");
                    synchronized (TYPEFACES) {
                        TYPEFACES.put(style, Typeface.createFromAsset(context.getAssets(), asset));
                    }
                }
            }
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            FileLog.e(TAG, "Unable to load the fonts", e);
        }
    }

    /**
     * @param style {@link Typeface#NORMAL} or {@link Typeface#BOLD}
     * @return the app's font for the style, or null before {@link #initialize} or without one
     */
    public static Typeface getTypeface(int style) {
        synchronized (TYPEFACES) {
            return TYPEFACES.get(style);
        }
    }
}
