/*
 * Runs the splash step that decides where a launch goes once a splash period ends. onCreate shows
 * the app version and starts a check that reposts itself on the main-thread Handler until the
 * application reports the splash timeout. After that, a single AsyncTask fetches the current time
 * over SNTP and falls back to the device clock if the request fails. goToNextScreen stores that
 * date in the application and checks the stored login: a valid one leads to a tour screen,
 * otherwise the user goes to registration or login, and cancelling the progress dialog closes the
 * activity.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.SntpClient;
import com.zalnenor.android.database.user.User;
import com.zalnenor.android.ui.tour.selection.model.UserModel;
import com.zalnenor.android.ui.tour.selection.view.TourSelectionActivity;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class AuthSplashActivity extends Activity implements DialogInterface.OnCancelListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((SmartMansionApplication) getApplicationContext()).applicationComponent.inject(this);
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_auth_splash);
        mTimeout = false;
        TextView versionTextView = (TextView) findViewById(R.id.version_text);
        try {
            String versionText = getResources().getString(R.string.version_text);
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                // The version name is appended straight after the string resource; if the package
                // lookup throws, the text view keeps its layout text.
                versionText = versionText + packageInfo.versionName;
            }
            versionTextView.setText(versionText);
        } catch (PackageManager.NameNotFoundException e) {
            FileLog.e(TAG, "onCreate" + Log.getStackTraceString(e));
        }

        // startApplication only posts a Runnable or starts the AsyncTask, whose onPostExecute runs
        // on the main thread after onCreate returns, so userModel, assigned just below, is in
        // place before getUserAuthentication reads it.
        startApplication();
        if(getResources().getBoolean(R.bool.enable_aws_authentication)) {
            userModel = new UserModel(getApplication());
        }
    }

    public static final String TAG = "AuthSplashActivity";

    /**
     * Set once the SNTP task is started; it stops a Runnable still in the queue from starting a
     * second task.
     */
    private boolean mNextActivityLaunched;
    private boolean mTimeout;
    private final Handler mHandler = new Handler();

    @Inject
    protected DialogFactory dialogFactory;

    /**
     * Each run re-reads the timeout through startApplication, and startContextActivity reposts it
     * until the timeout is reported, so the check repeats once per pass of the main message queue.
     */
    private final Runnable mStartActivity = new Runnable() {
        @Override
        public void run() {
            FileLog.d(TAG, " mStartActivity.run()");
            startApplication();
        }
    };

    private void goToDownloadScreen() {
        FileLog.d(TAG, "go to download screen");

        Intent downloadTourActivityIntent;

        // The AWS flag picks the next screen: TourSelectionActivity when enabled,
        // DownloadTourActivity otherwise; finishing keeps Back from returning to the splash.
        if (getResources().getBoolean(R.bool.enable_aws_authentication)) {
            downloadTourActivityIntent = new Intent(this,TourSelectionActivity.class);
        }
        else {
            downloadTourActivityIntent  = new Intent(this, DownloadTourActivity.class);
        }
        startActivity(downloadTourActivityIntent);
        finish();
    }

    @Inject
    protected SharedPreferencesManager sharedPreferencesManager;

    private void goToAuthScreen() {
        FileLog.d(TAG, "goToAuthScreen ");
        
        // Registration is shown only when the feature is enabled, the API asks for it and this
        // instance has not yet had a result from it; that result comes back to onActivityResult
        // with request code 9999.
        if(registration.isRegistrationFeatureEnabled(0) && registration.shouldDisplayRegistrationScreen() && !skipRegistration) {
        	registration.displayRegistrationScreen(this, 9999);
        } else {
	        Intent authIntent = new Intent(this, AuthActivity.class);
	        startActivity(authIntent);
	        finish();
        }
    }

    private void startApplication() {
        FileLog.d(TAG, "AuthSplashActivity" + "startApplication");
        mTimeout = ((SmartMansionApplication) getApplication()).isSplashTimeout();
        startContextActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLog.d(TAG, "AuthSplashActivity" + "onResume");
        if (((SmartMansionApplication) getApplication()).getInstrumentation() != null)
            ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen("AuthSplashActivity");
    }
    
    @Override
    protected void onPause() {
    	FileLog.d(TAG, "AuthSplashActivity" + "onPause");
    	super.onPause();
    }

    protected void startContextActivity() {
        // A splash left before the timeout is destroyed: its loop ends here and leads nowhere.
        if (mNextActivityLaunched || isDestroyed()) {
            return;
        }

        FileLog.d(TAG, "AuthSplashActivity" + "startContextActivity is timeout " + mTimeout);

        if (!mTimeout) {
            FileLog.d(TAG, "AuthSplashActivity" + "startContextActivity splash timeout not over");
            mHandler.post(mStartActivity);
            return;
        }

        // The flag is set and queued Runnables are removed before the task starts, so the
        // repeating check stops and only one task runs per instance.
        mNextActivityLaunched = true;
        mHandler.removeCallbacks(mStartActivity);
        mGetDateTask = new SntpClientRequestTask();
        mGetDateTask.execute();
    }
    private UserModel userModel;

    /**
     * In the AWS flow it returns true when the first stored user is non-null, after copying that
     * user into the application's current user, and false for a null or empty list or a null first
     * user. In the password flow the saved flag must be true: with a stored TUser the result is
     * the expiry comparison, and with no TUser the flag alone decides, so a true flag and a null
     * user give true.
     */
    protected boolean getUserAuthentication(Date currentDate) {
        boolean isAwsEnabled = getResources().getBoolean(R.bool.enable_aws_authentication);
        boolean isPasswordValid = false;
        if(isAwsEnabled) {

            FileLog.d(TAG,"getUserAuthentication called for aws auth flow");

            List<User> userList = userModel.getUsers();
            if(userList == null || userList.size() == 0) {
                FileLog.d(TAG,"getUserAuthentication return false as user not present in database");

                return false;
            }

            User user = userList.get(0);
            if (user != null) {
                FileLog.d(TAG,"getUserAuthentication return true as user present in database");

                addUserDetailsForApplication(user);
                return true;
            }
        }
        else {
            if (sharedPreferencesManager != null) {
                isPasswordValid = sharedPreferencesManager.getBoolean("valid_password_already_entered_", false);
            }
            TUser user = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getUser();
            if (user != null) {
                if (isPasswordValid) {
                    return isPasswordExpired(user.getPasscodeExpiryDate(), currentDate);
                }
            }
        }
            return isPasswordValid;
    }

    /**
     * Copies name, password, PDF link and tour distance into the application's existing current
     * user and sets it back; nothing is copied if the application is another class.
     */
    private void addUserDetailsForApplication(User user) {
        if(getApplication() instanceof SmartMansionApplication) {
            TUser tUser = ((SmartMansionApplication) getApplication()).getCurrentUser();
            tUser.setUserName(user.getUserName());
            tUser.setPassCode(user.getUserPassword());
            tUser.setHotelPDFUrl(user.getUserPdfLink());
            tUser.setTourDistance(user.getUserTourDistance());

            ((SmartMansionApplication) getApplication()).setCurrentUser(tUser);

        }
    }

    /**
     * Returns true only when the parsed expiry is strictly after currentDate, and false for an
     * empty string or a parse failure. With no time in the pattern the expiry parses to midnight
     * at the start of that day in the default time zone, so on the expiry day itself any later
     * current time gives false.
     */
    private boolean isPasswordExpired(String expiryDate, Date currentDate) {

        if (!TextUtils.isEmpty(expiryDate)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date formattedExpiryDate = null;
            try {
                formattedExpiryDate = simpleDateFormat.parse(expiryDate);
                FileLog.d(TAG, "Expiry Date for current password is " + formattedExpiryDate.toString());
                FileLog.d(TAG, "Current Date is " + currentDate.toString());
                FileLog.d(TAG, "Current Date is validation return " + formattedExpiryDate.compareTo(currentDate));
                if(formattedExpiryDate.compareTo(currentDate) > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (ParseException e) {
                FileLog.d(TAG, "ParseException while parsing expiry date" + e);
                return false;
            }
        } else {
            //Ideally this flow should not be happening
            FileLog.d(TAG, "Expiry Date is null from the api, validate against password to get tour download path");
            return false;
        }
    }

    private void goToNextScreen(Date currentDate) {
        ((SmartMansionApplication) getApplication()).setCurrentDate(currentDate);

        if (getUserAuthentication(currentDate)) {
            goToDownloadScreen();
            finish();
        } else {
            doLogout();
        }
    }

    @Inject
    protected AssetManagerUtil assetManagerUtil;

    private void doLogout() {
        FileLog.d(TAG, "do logout");

        // Only the password flow clears the saved login and deletes what is at the content storage
        // path; in the AWS flow stored users are left as they are.
        if(!getResources().getBoolean(R.bool.enable_aws_authentication)) {
            clearUserAuthentication();
            assetManagerUtil.deleteFile(SmartMansion.getContentStoragePath());
        }
        goToAuthScreen();
    }

    protected void clearUserAuthentication() {
        FileLog.d(TAG, "delete tour data obtained for valid password is ");
        // With no preferences manager nothing is cleared, not even the in-memory user; the flag
        // and saved tour data are written and then committed together.
        if (sharedPreferencesManager != null) {
            sharedPreferencesManager.putBoolean("valid_password_already_entered_", false);
            SmartMansion smartMansionApp = ((SmartMansionApplication) getApplication()).getSmartMansionApp();
            if (smartMansionApp != null && smartMansionApp.getUser() != null) {
                smartMansionApp.getUser().clearUser();
            }
            sharedPreferencesManager.putString("tour_data", null);
            sharedPreferencesManager.commit();
        }
    }

    private SntpClientRequestTask mGetDateTask;

    class SntpClientRequestTask extends AsyncTask<Void, Integer, Boolean> {

        final SntpClient sntpClient;

        public SntpClientRequestTask() {
            super();
            sntpClient = new SntpClient();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true, R.string.message_password_expiry_validation_in_progress);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread; the Boolean tells onPostExecute whether requestTime
            // succeeded against the configured host with 5000 as its timeout.
            return sntpClient.requestTime(getResources().getString(R.string.ntp_server_host), 5000);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Date currentDate;
            // A failed request falls back to the device clock, so the expiry check still runs,
            // against local time.
            if (result) {
                long date = sntpClient.getNtpTime();
                currentDate = new Date(date);
                DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                FileLog.d(TAG, "Current NTP Date & Time " + currentDate.toString());
                FileLog.d(TAG, "Current NTP Date & Time Formatted " + simpleDateFormat.format(currentDate));
            } else {
                currentDate = new Date();
            }
            // The task marks itself cancelled before navigating, so a later onCancel sees
            // isCancelled() true and skips cancelling it; the progress dialog is hidden only after
            // goToNextScreen has run.
            cancel(true);
            goToNextScreen(currentDate);
            showProgress(false, R.string.message_password_expiry_validation_in_progress);
        }

    }

    /**
     * The same message resource is used to show and to hide; the activity is passed for both of
     * the last two arguments and implements DialogInterface.OnCancelListener through onCancel.
     */
    private void showProgress(boolean show, int progressMessage) {
        String message = getResources().getString(progressMessage);
        dialogFactory.showProgressDialog(message,
                show, this, this);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        FileLog.d(TAG, TAG + "onCancel called for progress dialog");
        dialog.dismiss();
        dialog.cancel();
        if (mGetDateTask != null && !mGetDateTask.isCancelled()) {
            mGetDateTask.cancel(true);
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9999) {
            // RESULT_OK sets skipRegistration so goToAuthScreen goes straight to AuthActivity;
            // RESULT_CANCELED closes the splash; any other result code leaves it open with no next
            // screen.
            switch (resultCode) {

			case RESULT_OK:
				skipRegistration=true;
				goToAuthScreen();
                break;

            case RESULT_CANCELED: {
                FileLog.d(TAG, "Log in operation result Login Cancelled or skipped");
                skipRegistration = true;
                finish();
                break;
            }
                
            }
        } 
    }

    /**
     * Stays false until registration returns a result; it lives on this instance, so a new splash
     * may show registration again.
     */
    private boolean skipRegistration = false;

    @Inject
    protected RegistrationApi registration;

}
