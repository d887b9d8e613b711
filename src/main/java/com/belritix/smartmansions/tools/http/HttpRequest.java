package com.belritix.smartmansions.tools.http;

import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP calls made on the caller's thread.
 */
public class HttpRequest {
    private static final String TAG = HttpRequest.class.getSimpleName();

    /**
     * Applies to connecting and to each read separately, so a slow answer can take longer than 10
     * s in all.
     */
    private static final int SOCKET_TIMEOUT = 10000;

    /**
     * Posts a form.
     *
     * @param url where to post
     * @param data the form fields, already URL-encoded ("a=1&amp;b=2")
     * @return the body of the answer, or null when the post failed or the server refused it
     */
    public String sendPost(String url, String data) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(SOCKET_TIMEOUT);
            connection.setReadTimeout(SOCKET_TIMEOUT);
            connection.setRequestMethod("POST");
            // Needed for the connection to accept a request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                // Sent as UTF-8 to match the charset in the header; a null data throws
                // NullPointerException out of the method.
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the body throws for an error status, which ends in null below.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                AssetManagerUtil.copy(in, body);
            }
            // Decoded as UTF-8 whatever charset the answer declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            FileLog.d(TAG, "Post to " + url + " failed: " + e.getLocalizedMessage());
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the failed ones.
                connection.disconnect();
            }
        }
    }
}
