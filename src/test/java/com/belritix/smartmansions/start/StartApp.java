package com.belritix.smartmansions.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start example: starts one flavor of the app under Robolectric, the host, the way a user
 * starts it, and shows the screen it lands on. The flavor's resources are the ones on the
 * classpath (README: mvn -q test-compile exec:java -Dflavor=NAME).
 */
public final class StartApp {
    private StartApp() {
    }

    public static void main(String[] args) {
        // The run goes through JUnit so that StartRun's Robolectric runner sets up the Android
        // environment.
        Result result = new JUnitCore().run(StartRun.class);
        // Each failure's trace is printed, and the exit code is 1 when any failure occurred.
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The app's background threads would keep the process alive: end it here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
