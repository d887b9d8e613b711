/*
 * Part of the stand-ins for the tour password servers (legacy and AWS): their users, read from
 * stubs/servers/users.json.
 */
package com.belritix.smartmansions.stubs.servers;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The users of the tour password servers. Each user is the JSON object of the users file, keyed
 * as the servers' answers name the fields: id, app_key, password, password_redeem_count,
 * user_name, Group_Name, distance, pdf_link, tour_start_date, Tour_End_Date, expiry_date and
 * tour_list, the user's rides (tour_name, tour_start_date, expiry_date, distance, app_start_page,
 * tour_link, default_zoom_detail).
 */
final class TourUsers {
    /**
     * The users file, relative to the project folder.
     */
    static final Path FILE = Paths.get("stubs/servers/users.json");

    private final List<Map<String, Object>> mUsers;

    @SuppressWarnings("unchecked")
    TourUsers() throws IOException {
        mUsers = (List<Map<String, Object>>) ((Map<String, Object>) Json.read(FILE)).get("users");
    }

    /**
     * Redeems a password: finds the user that a login form (login_flag=true, app_key, password)
     * names and counts the redeem.
     *
     * @return the user, or null when the form is no login or no user has that app key and
     * password
     */
    synchronized Map<String, Object> redeem(Map<String, String> form) {
        if (!"true".equals(form.get("login_flag"))) {
            return null;
        }
        for (Map<String, Object> user : mUsers) {
            if (user.get("app_key").equals(form.get("app_key"))
                    && user.get("password").equals(form.get("password"))) {
                long count = ((Number) user.get("password_redeem_count")).longValue();
                user.put("password_redeem_count", count + 1);
                return user;
            }
        }
        return null;
    }

    /**
     * @return the download links of every user's rides
     */
    List<String> rideLinks() {
        List<String> links = new ArrayList<>();
        for (Map<String, Object> user : mUsers) {
            for (Map<String, Object> ride : rides(user)) {
                links.add((String) ride.get("tour_link"));
            }
        }
        return links;
    }

    /**
     * @return the rides of a user
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rides(Map<String, Object> user) {
        return (List<Map<String, Object>>) user.get("tour_list");
    }
}
