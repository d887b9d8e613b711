/*
 * Stand-in for the legacy tour password server (R.string.url_reedem_password), which the app
 * posts its login form to with Volley (AuthActivity.redeemPassword).
 */
package com.belritix.smartmansions.stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Redeems tour passwords: a form post of login_flag=true, app_key and password to
 * {@link #PATH} is checked against the users file ({@link TourUsers}). The answer is
 * {"status":200,"message":...,"data":[user]}, where the user's rides are the comma lists
 * tour_name and tour_link, or {"status":401,"message":...} when no user has that app key and
 * password.
 */
public class LegacyPasswordServer extends HttpStandIn {
    public static final int PORT = 8766;
    static final String PATH = "/redeem_password";

    private TourUsers mUsers;

    @Override
    public void start(int port) throws IOException {
        mUsers = new TourUsers();
        super.start(port);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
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

    private static Map<String, Object> userData(Map<String, Object> user) {
        List<String> names = new ArrayList<>();
        List<String> links = new ArrayList<>();
        for (Map<String, Object> ride : TourUsers.rides(user)) {
            names.add((String) ride.get("tour_name"));
            links.add((String) ride.get("tour_link"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : new String[] {"password", "user_name", "distance", "expiry_date",
                "tour_start_date", "Tour_End_Date", "Group_Name", "pdf_link"}) {
            data.put(key, user.get(key));
        }
        data.put("tour_name", String.join(",", names));
        data.put("tour_link", String.join(",", links));
        return data;
    }
}
