/*
 * Checks the main flavor's first start and its splash. Launching past the splash lands on
 * SelectionHomeActivity listing both sample mansions, and an info dialog dismissed by an outside
 * touch stays gone after recreation. A splash the user leaves before its timeout starts no
 * activity at all.
 */
package com.belritix.smartmansions.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SampleContent;
import com.belritix.smartmansions.SplashActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * J1, main flavor: from the launcher to the selection home with the sample mansions.
 */
@RunWith(RobolectricTestRunner.class)
public class StartToHomeTest {
    @Test
    public void startsAtTheSelectionHomeListingTheMansions() throws Exception {
        try (AppHost host = new AppHost()) {
            Activity home = host.grantPermissions().launchPastSplash();

            assertEquals(SelectionHomeActivity.class, home.getClass());
            List<String> texts = AppHost.visibleTexts(home.getWindow().getDecorView());
            // The texts found are the failure message, so a failing run shows what the screen
            // held.
            assertTrue(texts.toString(), texts.contains("Rosecliff House") && texts.contains("Marble Hall"));

            // The info dialog closed by a touch outside stays closed when the screen is rotated.
            home.findViewById(R.id.action_bar_info_button).performClick();
            host.settle();
            // An ACTION_OUTSIDE event at 0,0 is delivered to the dialog as a touch beside it.
            ShadowDialog.getLatestDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
            home.recreate();
            // recreate goes through the same teardown and rebuild as a rotation, and the
            // app_info_fragment tag must not be restored in the new activity.
            FragmentActivity rotated = (FragmentActivity) host.settle();
            assertNull(rotated.getSupportFragmentManager().findFragmentByTag("app_info_fragment"));
        }
    }

    @Test
    public void aSplashLeftBeforeItsTimeoutOpensNothing() throws Exception {
        try (AppHost host = new AppHost()) {
            host.grantPermissions();
            Application app = RuntimeEnvironment.getApplication();
            // The splash is built directly with Robolectric and not through the host, so the test
            // drives its lifecycle by hand.
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            // The user leaves at once.
            splash.get().onBackPressed();
            splash.pause().stop().destroy();
            // The app's data load is awaited, so any start the splash would schedule after it has
            // had its chance to happen.
            SampleContent.waitForData(((SmartMansionApplication) app).getSmartMansionApp());
            // Past the splash's own 2 s wait
            for (int i = 0; i < 30; i++) {
                // Thirty rounds of idling the main looper plus a 100 ms sleep cover 3 s, and any
                // main-thread work posted meanwhile runs.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            // Nothing may have been started once the splash was left.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }
}
