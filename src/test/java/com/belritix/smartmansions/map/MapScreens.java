package com.belritix.smartmansions.map;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SampleContent;
import com.belritix.smartmansions.SplashActivity;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.tools.ImagePagerAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The map tests' reach into the tour and map screens, as a user's taps and eyes reach them.
 */
public final class MapScreens {
    /**
     * Only static helpers; never instantiated.
     */
    private MapScreens() {
    }

    /**
     * Starts the app and waits until its data is loaded and the splash has led on.
     * @return the home screen
     */
    public static Activity start(AppHost host) throws Exception {
        Activity screen = host.grantPermissions().launch();
        // Waits for the loaded data first, so what follows does not depend on how long the data
        // load takes.
        SampleContent.waitForData(((SmartMansionApplication) screen.getApplication()).getSmartMansionApp());
        // Settles at most ten times; a splash that never leads on ends the loop and is returned,
        // so the caller's assertion fails instead of hanging.
        for (int i = 0; i < 10 && screen instanceof SplashActivity; i++) {
            screen = host.settle();
        }
        return screen;
    }

    /**
     * Downloads the sample mansion tour: its content is put where a download leaves it and the
     * app reads it, as the download service has it do.
     */
    public static void download(Activity home, String tourName) {
        // The same layout a download leaves: files dir, then mansion id, then tour name; the id
        // matches the extra passed in openTour.
        File content = new File(home.getFilesDir(), "rosecliff/" + tourName);
        try {
            SampleContent.install("mansion", content);
        } catch (IOException e) {
            // Rethrown as an assertion so a failed install fails the test, without every caller
            // having to declare IOException.
            throw new AssertionError(e);
        }
        ((SmartMansionApplication) home.getApplication()).getSmartMansionApp().updateMansionData();
    }

    /**
     * Starts the app, downloads the sample tour and opens it as the home screen does (a demo tour,
     * tourType 1, for a result).
     * @return the screen on top then
     */
    public static Activity openTour(AppHost host, String tourName, int tourType) throws Exception {
        Activity home = start(host);
        download(home, tourName);
        // Started for a result with request code 2001 so that the tour's result, such as a buy
        // request, goes back to the home screen.
        home.startActivityForResult(new Intent(home, TourActivity.class).putExtra("extra_mansion_id", "rosecliff")
                .putExtra("extra_mansion_tour_name", tourName).putExtra("TourType", tourType), 2001);
        return host.settle();
    }

    /**
     * Taps a button of the room page on screen.
     */
    public static void tap(TourActivity tour, int buttonId) {
        // The button is taken from the page now shown, which is the one a user's finger would
        // reach.
        ViewPager pager = tour.findViewById(R.id.tour_pager);
        ((ImagePagerAdapter) pager.getAdapter()).getCachedItem(pager.getCurrentItem()).getView()
                .findViewById(buttonId).performClick();
    }

    /**
     * @return the map drawn in the screen's content
     */
    public static GoogleMap map(Activity screen) {
        // getMapAsync answers through a callback; idling the main looper runs it before returning,
        // and the result is null if it never ran.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getChildFragmentManager()
                .findFragmentByTag("mMapFragment")).getMapAsync(map::set);
        ShadowLooper.idleMainLooper();
        return map.get();
    }
}
