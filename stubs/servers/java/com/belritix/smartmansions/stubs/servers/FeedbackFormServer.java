/*
 * Stand-in for the feedback form server (R.string.feedback_form_url), which the app posts its
 * feedback form to (FeedbackActivity.submitVote).
 */
package com.belritix.smartmansions.stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records the forms posted to {@link #PATH}, with their fields decoded, for a run to read.
 */
public class FeedbackFormServer extends HttpStandIn {
    public static final int PORT = 8768;
    static final String PATH = "/forms/feedback/formResponse";

    private final List<Map<String, String>> mPosts = new CopyOnWriteArrayList<>();

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            sendText(exchange, 404, "Not found");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendText(exchange, 405, "Only POST");
            return;
        }
        mPosts.add(readForm(exchange));
        send(exchange, 200, "text/html; charset=UTF-8",
                "<html><body>Your response has been recorded.</body></html>"
                        .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the forms posted so far, oldest first, each as its fields by name
     */
    public List<Map<String, String>> getPosts() {
        return new ArrayList<>(mPosts);
    }
}
