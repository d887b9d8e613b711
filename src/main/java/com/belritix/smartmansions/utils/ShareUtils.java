package com.belritix.smartmansions.utils;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Builds the media paths of a tour, and the intents that share the app or write an e-mail.
 */
public class ShareUtils {
    private static final String PATH_SEPARATOR = "/";
    private static ShareUtils sInstance;

    private ShareUtils() {
    }

    public static synchronized ShareUtils getInstance(Application application) {
        if (sInstance == null) {
            sInstance = new ShareUtils();
        }
        return sInstance;
    }

    /**
     * Turns a media path built from the tour folder and a database column into the path the
     * players read.
     * @return the path, or an empty string when the column named no file
     */
    public static String getAudioUrlFromDirectory(String path) {
        return getMediaPath(path);
    }

    /**
     * Same as {@link #getAudioUrlFromDirectory(String)}, for images and floor plans.
     */
    public static String getImageUrlFromDirectory(String path) {
        return getMediaPath(path);
    }

    private static String getMediaPath(String path) {
        if (TextUtils.isEmpty(path) || path.endsWith(PATH_SEPARATOR) || path.endsWith("null")) {
            return "";
        }
        return path.replaceAll("(?<!:)/{2,}", PATH_SEPARATOR);
    }

    /**
     * @return a plain text share intent, or null when there is nothing to share
     */
    public Intent shareText(String title, String message, String subject) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * @return an e-mail intent to the given address, or null without an address
     */
    public Intent sendEmail(String to, String message, String subject) {
        if (TextUtils.isEmpty(to)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }
}
