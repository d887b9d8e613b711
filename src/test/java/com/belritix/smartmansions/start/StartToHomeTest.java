package com.belritix.smartmansions.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.R;
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
            assertTrue(texts.toString(), texts.contains("Rosecliff House") && texts.contains("Marble Hall"));

            // The info dialog closed by a touch outside stays closed when the screen is rotated.
            home.findViewById(R.id.action_bar_info_button).performClick();
            host.settle();
            ShadowDialog.getLatestDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
            home.recreate();
            FragmentActivity rotated = (FragmentActivity) host.settle();
            assertNull(rotated.getSupportFragmentManager().findFragmentByTag("app_info_fragment"));
        }
    }
}
