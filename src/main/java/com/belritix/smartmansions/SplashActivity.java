/*
 * Shows the splash layout with the app version, then waits at least SPLASH_MIN_DURATION on a
 * background thread before polling, on the main thread, for the application's splash timeout flag.
 * Once the flag is set, it asks for storage permission if that is missing. It then copies and
 * unzips embedded tour content when the configuration says content is embedded. Finally it routes
 * to the download popup, the registration screen or one of three home screens. The results of the
 * registration screen (request 9999) and the permission request (105) feed back into that same
 * chain.
 */
package com.belritix.smartmansions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.app.TourUnzipManager;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import java.util.ArrayList;

import javax.inject.Inject;

public class SplashActivity extends Activity implements DialogInterface.OnCancelListener,
        TourUnzipManager.TourInitializationListener {

    /**
     * Created while the activity is built on the main thread, so it binds to the main looper and
     * runnables posted from the timer thread run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Written by both the timer thread and startContextActivity; each write copies the
     * application's current isSplashTimeout value.
     */
    private boolean timeout;
    /**
     * Set once the registration screen returns, so the next goToMain goes past registration
     * instead of showing it again.
     */
    private boolean skipRegistration = false;
    /**
     * Set just before the permission check so later runs of startActivity return early and the
     * chain starts only once.
     */
    private boolean nextActivityLaunched;

    public static final String TAG = "SplashView";
    /**
     * Milliseconds, passed straight to Thread.sleep in the timer thread.
     */
    public static final int SPLASH_MIN_DURATION = 2000;
    @Inject
    protected Context context;
    @Inject
    protected FeatureConfiguration featureConfiguration;
    @Inject
    protected SharedPreferencesManager sharedPreferences;
    @Inject
    protected DialogFactory dialogFactory;

    @Inject
    protected RegistrationApi registration;

    // Re-posted until the application reports that the splash timeout is over
    private final Runnable startActivity = () -> {
        FileLog.d(TAG, " startActivity.run()");
        startContextActivity();
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // inject dependency into the current context
        ((SmartMansionApplication) getApplicationContext()).applicationComponent.inject(this);
        super.onCreate(savedInstanceState);

        FileLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_splash);
        timeout = false;

        TextView versionText = (TextView) findViewById(R.id.version_text);
        // A typeface failure is only logged; the version text below is still filled in.
        try {
            TypefaceUtils.setTypeFace(versionText, Typeface.NORMAL);
        } catch (Exception e) {
            FileLog.d(TAG, "SplashViewException while setting typeface");
        }

        try {
            String splashScreenText = getResources().getString(R.string.version_text);
            // The version name is appended to the string resource; if the package lookup throws,
            // the TextView keeps whatever text the layout gave it.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                splashScreenText = splashScreenText + packageInfo.versionName;
            }

            versionText.setText(splashScreenText);
        } catch (PackageManager.NameNotFoundException e) {
            FileLog.e(TAG, "SplashViewonCreate" + Log.getStackTraceString(e));
        }

        // Only starts the timer; navigation happens later, when startActivity runs on the main
        // thread.
        startApplication();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so a progress dialog shown for tour unzipping does not outlive the
        // activity's window.
        dialogFactory.dismissProgressDialog();
    }

    /**
     * Final routing step, reached from onTourInitialized once permissions and tour content are
     * ready.
     */
    public void goToMain() {
        FileLog.d(TAG, "goToMain");
        SmartMansionApplication application = (SmartMansionApplication) getApplicationContext();
        ArrayList<TMansion> mansions = application.getSmartMansionApp().getMansionArray();
        if(featureConfiguration.isLandsOnDownloadScreenEnabled()) {
            if (null == mansions || mansions.isEmpty()) {
                finish();
            }
            // With no mansions, mansionId stays empty and is still handed to the popup.
            String mansionId = "";
            if (null != mansions && !mansions.isEmpty()) {
                mansionId = mansions.get(0).getMansionId();
            }
            if (featureConfiguration.isAutoTourDownloadEnabled()) {
                DownloadToursPopupActivity.launchPopup(this,
                        102,
                        true,
                        0,
                        mansionId);
            } else {
                DownloadToursPopupActivity.launchPopup(this,
                        1001,
                        mansionId);
            }
            finish();
        } else {
            // Shown only when all three conditions hold; the activity stays open and continues in
            // onActivityResult.
            if(registration.isRegistrationFeatureEnabled(0) && (registration.shouldDisplayRegistrationScreen()
                    && !skipRegistration)) {
                registration.displayRegistrationScreen(this,
                                                        9999);
            } else {

                // enable_select_mansion_screen wins over enable_new_home_screen, and HomeActivity
                // is the fallback; each branch finishes the splash so Back does not return to it.
                if (getResources().getBoolean(R.bool.enable_select_mansion_screen)) {
                    Intent intent = new Intent(this, SelectionHomeActivity.class);
                    startActivity(intent);
                    finish();
                } else if (getResources().getBoolean(R.bool.enable_new_home_screen)) {
                    Intent intent = new Intent(this, MansionSelectionActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    private void startApplication() {
        Thread timerThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Even if the sleep is interrupted or the flag read throws, startActivity is
                    // still posted, so the polling loop always begins.
                    sleep(SPLASH_MIN_DURATION);
                    timeout = ((SmartMansionApplication) getApplication()).isSplashTimeout();
                } catch (Exception e) {
                    FileLog.d(TAG, "SplashViewException while sleep ", e);
                }
                handler.post(startActivity);
            }
        };
        timerThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLog.d(TAG, "SplashViewonResume");
        // Screen visits are recorded only when the application provides instrumentation.
        if (((SmartMansionApplication) getApplication()).getInstrumentation() != null) {
            ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
        }
    }


    @Override
    protected void onPause() {
        FileLog.d(TAG, "SplashViewonPause");
        super.onPause();
    }

    protected void startContextActivity() {
        // A splash left before the timeout is destroyed: its loop and the timer's late post end
        // here, and it leads nowhere.
        if (nextActivityLaunched || isDestroyed()) {
            return;
        }
        // Re-read on every pass, so the loop ends as soon as the application flips the flag.
        timeout = ((SmartMansionApplication) getApplication()).isSplashTimeout();
        FileLog.d(TAG, "SplashViewstartContextActivity is timeout " + timeout);
        if (!timeout) {
            FileLog.d(TAG, "SplashViewstartContextActivity splash timeout not over");
            // Re-posting puts the runnable at the back of the main queue, so the flag is rechecked
            // on each pass without blocking the UI.
            handler.post(startActivity);
        } else {
            // Set before checkPermissionAndGoToMain so a pending runnable cannot start the chain a
            // second time.
            nextActivityLaunched = true;
            checkPermissionAndGoToMain();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK continues the chain with registration skipped; RESULT_CANCELED closes the
        // splash; any other result code leaves the activity waiting.
        if (requestCode == 9999) {
            switch(resultCode) {
                case Activity.RESULT_OK:
                    skipRegistration = true;
                    checkPermissionAndGoToMain();
                    break;
                case Activity.RESULT_CANCELED:
                    FileLog.d(TAG, "Log in operation result Login Cancelled or skipped");
                    skipRegistration = true;
                    finish();
                    break;
            }
        }
    }

    public void checkPermissionAndGoToMain() {
        ArrayList<String> permissionList = getPendingPermissions();
        if(!permissionList.isEmpty()) {
            // The result arrives in onRequestPermissionsResult under code 105, which resumes the
            // chain there.
            ActivityCompat.requestPermissions(
                    this,
                    permissionList.toArray(new String[permissionList.size()]),
                    105);
        } else {
            // With nothing pending, the chain moves straight on to the tour step.
            startTourCopyAndUnzipTask();
        }
    }

    private void startTourCopyAndUnzipTask() {
        // TourUnzipManager reports back through this listener, either to onTourInitialized or to
        // onTourInitializationFailed; non-embedded content skips straight to onTourInitialized.
        if(featureConfiguration.isAppContentEmbedded()){
            showProgress(true);
            new TourUnzipManager(getApplication(), this).copyAndUnzipTour();
        } else {
            onTourInitialized();
        }
    }

    private void showProgress(boolean show) {
        String title = getResources().getString(R.string.please_wait_tour_initialization);
        // The activity is passed both as the dialog's context and as its cancel listener.
        dialogFactory.showProgressDialog(title, show, this, this);
    }

    private ArrayList<String> getPendingPermissions() {
        ArrayList<String> permissionList = new ArrayList<>();
        // WRITE_EXTERNAL_STORAGE is the only permission checked, so the list holds zero or one
        // entry.
        if(ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissionList;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 105: {
                // If request is cancelled, the result arrays are empty.
                if (isAllPermissionsGranted(grantResults)) {
                    startTourCopyAndUnzipTask();
                } else {
                    // Any denial ends the splash after a toast, so no tour copy or navigation
                    // happens.
                    Toast.makeText(this,
                            getResources().getString(R.string.permission_denial_message), Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            }
        }
    }

    private boolean isAllPermissionsGranted(int[] grantResults) {
        // Starts false, so an empty result array yields false and leads to the denial path.
        boolean permissionResult = false;
        for (int result : grantResults) {
            permissionResult = result == PackageManager.PERMISSION_GRANTED;
        }
        return permissionResult;
    }

    @Override
    public void onTourInitializationFailed() {
        // On failure the dialog is hidden and the splash finishes without opening another screen.
        showProgress(false);
        finish();
    }

    @Override
    public void onTourInitialized() {
        showProgress(false);
        goToMain();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog is only logged; the unzip and its callbacks carry on.
        FileLog.d(TAG, "SplashViewonCancel called for progress dialog");
    }
}
