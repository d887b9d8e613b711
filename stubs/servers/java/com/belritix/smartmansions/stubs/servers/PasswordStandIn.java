/*
 * Stand-in for the app's tour password servers (legacy and AWS): the common part, a login form
 * checked against the users file.
 */
package com.belritix.smartmansions.stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Redeems tour passwords: a form post of login_flag=true, app_key and password to the server's
 * path is checked against the users file ({@link TourUsers}). The answer is
 * {"status":200,"message":...,"data":[user]}, the user as {@link #userData} gives it, or
 * {"status":401,"message":...} when no user has that app key and password.
 */
abstract class PasswordStandIn extends HttpStandIn {
    private final String mPath;
    private TourUsers mUsers;

    PasswordStandIn(String path) {
        mPath = path;
    }

    @Override
    public void start(int port) throws IOException {
        mUsers = new TourUsers();
        super.start(port);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!mPath.equals(exchange.getRequestURI().getPath())) {
            sendText(exchange, 404, "Not found");
            return;
        }
        Map<String, Object> user = mUsers.redeem(readForm(exchange));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (user == null) {
            answer.put("status", 401);
            answer.put("message", "Invalid password");
        } else {
            answer.put("status", 200);
            answer.put("message", "Password redeemed");
            answer.put("data", Collections.singletonList(userData(user)));
        }
        send(exchange, 200, "application/json; charset=UTF-8",
                Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the user as this server's answer describes it
     */
    abstract Map<String, Object> userData(Map<String, Object> user);
}
