package com.belritix.smartmansions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for a run under Robolectric, as a device and its user would: grants the
 * permissions the app asks for, starts the manifest's launcher, brings up the activities and
 * services the app starts, returns the results of finished activities to their callers, and lets
 * the main thread and time run.
 */
public final class AppHost implements AutoCloseable {
    // Longer than the splash screen's 2 s wait on its own thread, after which it leads on.
    private static final long SETTLE_MILLIS = 2500;
    /**
     * Upper bound on one settle() in real time; once it passes, settle() throws rather than hang a
     * run whose app never goes quiet.
     */
    private static final long LIMIT_MILLIS = 60000;

    static {
        // Robolectric runs on a plain JVM; libraries that pick their platform by the VM's name
        // (Retrofit delivers its callbacks on the main thread on Android) are told it is Android's.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * An activity on the back stack, with who started it for which result.
     */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final int requestCode;
        final Intent intent;

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode, Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();

    public AppHost() {
        // A new run starts as a new install: the billing stand-in owns nothing.
        InAppBillingService.setOwnedSkusForTest();
    }
    /**
     * The back stack, bottom first; the last element is the top, which current() reads.
     */
    private final List<Screen> mStack = new ArrayList<>();
    private final List<AutoCloseable> mServers = new ArrayList<>();

    /**
     * Keeps a stand-in server to stop when the run ends.
     */
    public <T extends AutoCloseable> T serve(T server) {
        mServers.add(server);
        return server;
    }

    /**
     * Stops the stand-in servers.
     */
    @Override
    public void close() throws Exception {
        // A close that throws ends the loop, so servers added after it stay open.
        for (AutoCloseable server : mServers) {
            server.close();
        }
    }

    /**
     * Grants every permission the manifest asks for, as a user answering yes would.
     */
    public AppHost grantPermissions() throws PackageManager.NameNotFoundException {
        String[] permissions = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(mApp).grantPermissions(permissions);
        return this;
    }

    /**
     * Starts the launcher activity of the manifest and follows the app until it settles.
     * @return the activity on screen then
     */
    public Activity launch() throws Exception {
        Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        if (intent == null) {
            throw new AssertionError("the manifest has no enabled launcher");
        }
        // -1 marks a start that wants no result; finishTop() passes results back only for request
        // codes of 0 or more.
        show(intent, -1);
        return settle();
    }

    /**
     * Lets the app run: the main thread, its delayed messages and the background tasks. Brings up
     * each activity and service it starts and gives each finished activity's result to its
     * caller, until nothing new happens for a while.
     * @return the activity on screen
     */
    public Activity settle() throws Exception {
        long end = System.currentTimeMillis() + LIMIT_MILLIS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            // Runs main-thread messages due within the next 100 ms of its clock, then sleeps 10 ms
            // of real time so background threads can post to it.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            // Every start is kept twice: as a plain intent, and with its request code.
            Intent next = shadowOf(mApp).getNextStartedActivity();
            Intent service = shadowOf(mApp).getNextStartedService();
            if (next != null) {
                // The request code of the current activity's next start-for-result, or -1 when
                // there is none.
                ShadowActivity.IntentForResult forResult = current() == null ? null
                        : shadowOf(current()).getNextStartedActivityForResult();
                // Starts come first, then services, then finished screens; any of them resets the
                // quiet time below.
                show(next, forResult == null ? -1 : forResult.requestCode);
            } else if (service != null) {
                runService(service);
            } else if (!finishTop()) {
                // Only a stretch with no start, service or finish counts, and it must last longer
                // than SETTLE_MILLIS of real time, 2.5 s.
                if (System.currentTimeMillis() - quietSince > SETTLE_MILLIS) {
                    return current();
                }
                continue;
            }
            quietSince = System.currentTimeMillis();
        }
        throw new AssertionError("the app did not settle; on screen: " + current());
    }

    /**
     * Settles again until a condition holds, for work that runs longer than the quiet time of
     * {@link #settle()}: a download and unzip, a request that times out, a busy machine.
     * @return the activity on screen
     */
    public Activity settleUntil(BooleanSupplier condition) throws Exception {
        Activity current = settle();
        // At most 21 settles in all; the condition is not asserted here, so the caller checks it
        // afterwards.
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            current = settle();
        }
        return current;
    }

    /**
     * @return the activity on top of the back stack, or null when none is left
     */
    public Activity current() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    /**
     * @return the texts of the visible text views under a view, in layout order
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree; each view's own visibility is
        // checked, not isShown().
        if (view.getVisibility() == View.VISIBLE) {
            // Text views with empty text add nothing.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /**
     * Like {@link #launch()}, but waits past the splash screen, which stays at least two seconds.
     */
    public Activity launchPastSplash() throws Exception {
        Activity screen = launch();
        // A splash screen still on top means its wait outlasted the quiet time, so settle again.
        while (screen instanceof SplashActivity) {
            screen = settle();
        }
        return screen;
    }

    /**
     * @return the row of a list whose R.id.card_title shows the given text
     */
    public static View card(View list, String title) {
        // The list's direct children are its rows; the first row whose title matches wins, and
        // rows without R.id.card_title are skipped.
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView cardTitle = rows.getChildAt(i).findViewById(R.id.card_title);
            if (cardTitle != null && title.contentEquals(cardTitle.getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + title + " in " + visibleTexts(list));
    }

    /**
     * Answers the activity's last permission request on the system's screen, as a user would.
     * @return the request answered
     */
    public ShadowActivity.PermissionsRequest answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request also starts the system's permission screen; both records of that start are
        // dropped so settle() does not bring it up as an activity.
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(mApp).getNextStartedActivity();
        int[] results = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same answer.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting on the application makes later permission checks agree; a denial leaves
            // earlier grants in place.
            shadowOf(mApp).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return request;
    }

    /**
     * Swipes a row of a list to the right, as a finger would, and taps the button it uncovers.
     */
    public static void swipeAndTapButton(View list, View row) {
        // The row's middle in the list's coordinates, since the events go to the list.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 5, y);
        // Twelve moves of 25 px, from x 25 to 300, each followed by a draw.
        for (int x = 25; x <= 300; x += 25) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
            draw(list);
        }
        touch(list, MotionEvent.ACTION_UP, 300, y);
        // Ten idles of 100 ms, 1 s of main-thread time, so work posted after the release runs,
        // drawing in between.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            draw(list);
        }
        // A tap at x 20, inside the area the rightward swipe uncovered.
        touch(list, MotionEvent.ACTION_DOWN, 20, y);
        touch(list, MotionEvent.ACTION_UP, 20, y);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void draw(View view) {
        // A bitmap needs a width and height of at least 1; a view not yet laid out has 0.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888)));
    }

    @SuppressWarnings("unchecked")
    private void show(Intent intent, int requestCode) throws Exception {
        ComponentName component = intent.resolveActivity(mApp.getPackageManager());
        ActivityInfo info = mApp.getPackageManager().getActivityInfo(component, 0);
        // An activity-alias names its real class in targetActivity; the alias name itself is not a
        // class that can be loaded.
        String className = info.targetActivity != null ? info.targetActivity : info.name;
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
        Screen caller = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        // A caller already finishing is left alone; finishTop() destroys it.
        if (caller != null && !caller.controller.get().isFinishing()) {
            caller.controller.pause().stop();
        }
        mStack.add(new Screen(Robolectric.buildActivity(type, intent), caller, requestCode, intent));
        // setup() takes the new activity through create, start, resume and visible.
        mStack.get(mStack.size() - 1).controller.setup();
    }

    /**
     * Takes finished activities off the back stack, giving results to their callers and bringing
     * back the activity below.
     * @return true when one was taken off
     */
    private boolean finishTop() {
        boolean finished = false;
        // Walks from the top down, so removing by index does not shift the entries still to visit;
        // finishing screens anywhere in the stack are removed.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Screen screen = mStack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            mStack.remove(i);
            finished = true;
            // An activity that called finish() is paused, stopped and destroyed here; one already
            // destroyed is only dropped.
            if (!activity.isDestroyed()) {
                screen.controller.pause().stop().destroy();
            }
            Screen caller = screen.caller;
            // Results go only to a caller that asked with a request code and is not finishing; the
            // caller's recorded start intent matches them to that request.
            if (screen.requestCode >= 0 && caller != null && !caller.controller.get().isFinishing()) {
                ShadowActivity callee = shadowOf(activity);
                shadowOf(caller.controller.get()).receiveResult(screen.intent, callee.getResultCode(),
                        callee.getResultIntent());
            }
        }
        Activity top = current();
        // The new top is brought back only when something was removed and it is not finishing
        // itself.
        if (finished && top != null && !top.isFinishing()) {
            Screen screen = mStack.get(mStack.size() - 1);
            screen.controller.restart().start().resume();
        }
        return finished;
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) throws Exception {
        // The intent must name its component.
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // An intent service does its work on a thread of its own, after onStart.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }
}
