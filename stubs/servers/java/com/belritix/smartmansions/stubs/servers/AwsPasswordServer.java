/*
 * Stand-in for the AWS tour password endpoint (R.string.url_reedem_password_using_aws), which the
 * app posts its login form to with Retrofit (AwsTourAuthentication, AwsAuthApi).
 */
package com.belritix.smartmansions.stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Redeems tour passwords: a form post of login_flag=true, app_key and password to
 * {@link #PATH} is checked against the users file ({@link TourUsers}). The answer is an
 * AuthResponse, {"status":200,"message":...,"data":[TourResponse]}, whose TourResponse holds the
 * user, the user's rides in tour_list and the first ride in the tour_* fields; or
 * {"status":401,"message":...} when no user has that app key and password.
 */
public class AwsPasswordServer extends HttpStandIn {
    public static final int PORT = 8767;
    static final String PATH = "/tours/auth/";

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
            answer.put("data", Collections.singletonList(tourResponse(user)));
        }
        send(exchange, 200, "application/json; charset=UTF-8",
                Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> tourResponse(Map<String, Object> user) {
        Map<String, Object> firstRide = TourUsers.rides(user).get(0);
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : new String[] {"id", "password", "user_name", "password_redeem_count",
                "pdf_link", "distance", "app_key"}) {
            data.put(key, user.get(key));
        }
        for (String key : new String[] {"tour_name", "tour_start_date", "tour_link",
                "app_start_page", "default_zoom_detail"}) {
            data.put(key, firstRide.get(key));
        }
        data.put("expiry_date", user.get("expiry_date"));
        data.put("tour_list", TourUsers.rides(user));
        return data;
    }
}
