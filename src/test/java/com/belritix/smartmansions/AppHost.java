package com.belritix.smartmansions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Does the host's part for a run under Robolectric, as a device and its user would: grants the
 * permissions the app asks for, starts the manifest's launcher, brings up the activities and
 * services the app starts, returns the results of finished activities to their callers, and lets
 * the main thread and time run.
 */
public final class AppHost implements AutoCloseable {
    // Longer than the splash screen's 2 s wait on its own thread, after which it leads on.
    private static final long SETTLE_MILLIS = 2500;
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
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            // Every start is kept twice: as a plain intent, and with its request code.
            Intent next = shadowOf(mApp).getNextStartedActivity();
            Intent service = shadowOf(mApp).getNextStartedService();
            if (next != null) {
                ShadowActivity.IntentForResult forResult = current() == null ? null
                        : shadowOf(current()).getNextStartedActivityForResult();
                show(next, forResult == null ? -1 : forResult.requestCode);
            } else if (service != null) {
                runService(service);
            } else if (!finishTop()) {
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
        if (view.getVisibility() == View.VISIBLE) {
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

    @SuppressWarnings("unchecked")
    private void show(Intent intent, int requestCode) throws Exception {
        ComponentName component = intent.resolveActivity(mApp.getPackageManager());
        ActivityInfo info = mApp.getPackageManager().getActivityInfo(component, 0);
        String className = info.targetActivity != null ? info.targetActivity : info.name;
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
        Screen caller = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        if (caller != null && !caller.controller.get().isFinishing()) {
            caller.controller.pause().stop();
        }
        mStack.add(new Screen(Robolectric.buildActivity(type, intent), caller, requestCode, intent));
        mStack.get(mStack.size() - 1).controller.setup();
    }

    /**
     * Takes finished activities off the back stack, giving results to their callers and bringing
     * back the activity below.
     * @return true when one was taken off
     */
    private boolean finishTop() {
        boolean finished = false;
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Screen screen = mStack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            mStack.remove(i);
            finished = true;
            if (!activity.isDestroyed()) {
                screen.controller.pause().stop().destroy();
            }
            Screen caller = screen.caller;
            if (screen.requestCode >= 0 && caller != null && !caller.controller.get().isFinishing()) {
                ShadowActivity callee = shadowOf(activity);
                shadowOf(caller.controller.get()).receiveResult(screen.intent, callee.getResultCode(),
                        callee.getResultIntent());
            }
        }
        Activity top = current();
        if (finished && top != null && !top.isFinishing()) {
            Screen screen = mStack.get(mStack.size() - 1);
            screen.controller.restart().start().resume();
        }
        return finished;
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) throws Exception {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        if (IntentService.class.isAssignableFrom(type)) {
            // An intent service does its work on a thread of its own.
            IntentService service = Robolectric.buildIntentService((Class<? extends IntentService>) type, intent)
                    .create().get();
            new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                    ReflectionHelpers.ClassParameter.from(Intent.class, intent))).start();
        } else {
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }
}
