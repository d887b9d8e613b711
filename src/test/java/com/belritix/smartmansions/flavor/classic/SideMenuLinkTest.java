/*
 * Launches past the splash with every permission granted and opens the side menu. It checks that
 * no "Sign in" row is shown, then taps "More information". The intent started by that tap must
 * carry the main_menu_six_web_url string as its data.
 */
package com.belritix.smartmansions.flavor.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SideMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Classic flavor: a numbered link row opens its own link without the sign-in row above it.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuLinkTest {
    @Test
    public void linkRowOpensItsOwnLinkWithoutTheSignInRow() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = host.grantPermissions().launchPastSplash();
            SideMenu menu = SideMenu.open(home);
            assertFalse(menu.labels().contains("Sign in"));
            menu.tap("More information");
            // The intent is read straight from the application's queue with no host.settle()
            // first, because settling would take it from the queue and try to bring it up.
            assertEquals(home.getString(R.string.main_menu_six_web_url),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        }
    }
}
