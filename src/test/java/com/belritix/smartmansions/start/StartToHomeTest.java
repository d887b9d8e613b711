package com.belritix.smartmansions.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belritix.smartmansions.AppHost;
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        }
    }
}
