/*
 * Runs the app once for the flavor named by the system property flavor, main by default. It starts
 * the local servers that flavor needs, launches through AppHost, and reports the screen it lands
 * on, as visible texts on standard output and as a PNG under target.
 */
package com.belritix.smartmansions.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.stubs.servers.AwsPasswordServer;
import com.belritix.smartmansions.stubs.servers.ContentServer;
import com.belritix.smartmansions.stubs.servers.LegacyPasswordServer;
import com.belritix.smartmansions.stubs.servers.SntpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * What {@link StartApp} runs: the servers the flavor needs, the launcher, then the texts of the
 * screen the app settles on and a picture of it in target/start-FLAVOR.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    @Test
    public void start() throws Exception {
        String flavor = System.getProperty("flavor", "main");
        try (AppHost host = new AppHost()) {
            // ride and ridelegacy both need the SNTP server and differ only in the password
            // server; the content server is started for every flavor.
            if (flavor.equals("ride")) {
                host.serve(new SntpServer()).start(SntpServer.PORT);
                host.serve(new AwsPasswordServer()).start(AwsPasswordServer.PORT);
            } else if (flavor.equals("ridelegacy")) {
                host.serve(new SntpServer()).start(SntpServer.PORT);
                host.serve(new LegacyPasswordServer()).start(LegacyPasswordServer.PORT);
            }
            host.serve(new ContentServer()).start(ContentServer.PORT);
            // launch returns whatever screen it settles on, and that may be the splash, so the
            // report shows the real landing screen.
            show(flavor, host.grantPermissions().launch());
        }
    }

    private static void show(String flavor, Activity screen) throws Exception {
        System.out.println("Flavor " + flavor + " shows " + screen.getClass().getName() + ":");
        // The decor view is drawn so the picture covers the whole window and not just the content
        // view.
        View root = screen.getWindow().getDecorView();
        for (String text : AppHost.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode on the class
        // is what makes the drawing produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/start-" + flavor + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file);
    }
}
