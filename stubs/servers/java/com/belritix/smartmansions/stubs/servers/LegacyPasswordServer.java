/*
 * Stand-in for the legacy tour password server (R.string.url_reedem_password), which the app
 * posts its login form to with Volley (AuthActivity.redeemPassword).
 */
package com.belritix.smartmansions.stubs.servers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Redeems tour passwords posted to /redeem_password (see {@link PasswordStandIn}). The answer is
 * {"status":200,"message":...,"data":[user]}, where the user's rides are the comma lists
 * tour_name and tour_link, or {"status":401,"message":...} when no user has that app key and
 * password.
 */
public class LegacyPasswordServer extends PasswordStandIn {
    public static final int PORT = 8766;

    public LegacyPasswordServer() {
        super("/redeem_password");
    }

    @Override
    Map<String, Object> userData(Map<String, Object> user) {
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
