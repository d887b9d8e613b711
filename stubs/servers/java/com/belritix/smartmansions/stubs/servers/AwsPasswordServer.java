/*
 * Stand-in for the AWS tour password endpoint (R.string.url_reedem_password_using_aws), which the
 * app posts its login form to with Retrofit (AwsTourAuthentication, AwsAuthApi).
 */
package com.belritix.smartmansions.stubs.servers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Redeems tour passwords posted to /tours/auth/ (see {@link PasswordStandIn}). The answer is an
 * AuthResponse, {"status":200,"message":...,"data":[TourResponse]}, whose TourResponse holds the
 * user, the user's rides in tour_list and the first ride in the tour_* fields; or
 * {"status":401,"message":...} when no user has that app key and password.
 */
public class AwsPasswordServer extends PasswordStandIn {
    public static final int PORT = 8767;

    public AwsPasswordServer() {
        super("/tours/auth/");
    }

    @Override
    Map<String, Object> userData(Map<String, Object> user) {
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
