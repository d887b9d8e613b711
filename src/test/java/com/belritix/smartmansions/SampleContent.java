package com.belritix.smartmansions;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * The tests' access to the sample tour content in stubs/content, as a download would leave it.
 */
public final class SampleContent {
    private SampleContent() {
    }

    /**
     * Copies a sample folder to where a downloaded tour's content goes; files named
     * "&lt;sample&gt;.*" are renamed after the tour, as the content server does when it zips them.
     */
    public static void install(String sample, File tourFolder) throws IOException {
        // Relative to the working directory the tests run in.
        Path from = new File("stubs/content", sample).toPath();
        String tourName = tourFolder.getName();
        // Files.walk visits the root first, as the empty relative path, so the tour folder is
        // created before its files.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Only a leading "<sample>." is renamed, so files in subfolders keep their names;
                // with sample "mansion" and folder "RosecliffEnglish", "mansion.sqlite" becomes
                // "RosecliffEnglish.sqlite".
                String relative = from.relativize(file).toString().replaceFirst("^" + sample + "\\.", tourName + ".");
                Path to = tourFolder.toPath().resolve(relative);
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    // Files.copy fails when the target exists, so each folder can be installed
                    // once per run.
                    Files.copy(file, to);
                }
            }
        }
    }

    /**
     * Installs the mansion sample as a catalogue tour's downloaded content and reloads the tour
     * data once the app has loaded it, as a finished download does.
     */
    public static void installTour(String mansionId, String tourName) throws Exception {
        SmartMansionApplication app = (SmartMansionApplication) RuntimeEnvironment.getApplication();
        install("mansion", new File(app.getFilesDir(), mansionId + "/" + tourName));
        // The app's own load has to finish first, or the reload below could run before it.
        waitForData(app.getSmartMansionApp());
        app.getSmartMansionApp().updateMansionData();
    }

    /**
     * Runs the main looper until the application data has loaded.
     */
    public static void waitForData(SmartMansion data) throws InterruptedException {
        // Bounded to 20 s of real time; the main looper is idled in between so a load that posts
        // back to it can finish.
        long end = System.currentTimeMillis() + 20000;
        while (!data.isAppInitialized() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!data.isAppInitialized()) {
            throw new AssertionError("the application data did not load");
        }
    }
}
