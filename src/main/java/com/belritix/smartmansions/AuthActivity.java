/*
 * Runs the passcode screen. The user types a passcode, and the enable_aws_authentication flag
 * picks how it is checked: either a form request whose results come back through the
 * AsyncRequestTask callbacks, or AwsTourAuthentication whose results come back through
 * AuthCallback. On the first path, a JSON reply with status 200 and a non-empty data array is
 * stored in preferences and on the application. On the second, the reply's user and tours are
 * written to the database by a background task. Both paths end by posting mStartActivity to the
 * handler, which opens tour selection or download; failures restore the form with an error text.
 */
package com.belritix.smartmansions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.utils.AsyncRequestTask;
import com.belritix.smartmansions.utils.AsyncRequestTaskListener;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.zalnenor.android.authentication.api.AuthCallback;
import com.zalnenor.android.authentication.aws.AwsTourAuthentication;
import com.zalnenor.android.authentication.aws.model.AuthResponse;
import com.zalnenor.android.authentication.aws.model.TourResponse;
import com.zalnenor.android.database.user.User;
import com.zalnenor.android.ui.tour.selection.model.TourModel;
import com.zalnenor.android.ui.tour.selection.model.UserModel;
import com.zalnenor.android.ui.tour.selection.view.SimpleGuiCallback;
import com.zalnenor.android.ui.tour.selection.view.TourSelectionActivity;
import com.android.volley.VolleyError;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as listener for its own request task, click handler, progress-dialog cancel listener,
 * auth callback and background-task callback, so every result returns to methods of this one
 * instance.
 */
public class AuthActivity extends FragmentActivity implements AsyncRequestTaskListener,
        View.OnClickListener, DialogInterface.OnCancelListener, AuthCallback, SimpleGuiCallback {

    /**
     * Also passed to AsyncRequestTask as its tag.
     */
    public static final String TAG = "AuthView";

    @Inject
    protected DialogFactory dialogFactory;

    private TextView mMessageText;

    private TextView mWrongPasswordText;

    private TextView mContactSupportButton;

    private EditText mPasswordEditText;

    private Button mLoginButton;

    private TextView mWelcomeText;

    private ProgressBar mWelcomeProgress;

    /**
     * Created on the thread that builds the activity, so runnables posted from request callbacks
     * run there; onCancel removes a pending launch from it.
     */
    private final Handler mActivityHandler = new Handler();

    /**
     * Minimum characters before the login button is enabled; the watcher below enforces it, while
     * the AWS path itself checks only for non-empty text.
     */
    public static final int PASSWORD_LENGTH = 4;

    /**
     * Set by startApplication; startContextActivity launches the next screen only when it is true.
     */
    private boolean mTimeout;

    /**
     * Guards against launching the next screen twice when mStartActivity is posted more than once.
     */
    private boolean mNextActivityLaunched;

    @Inject
    protected SharedPreferencesManager sharedPreferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((SmartMansionApplication) getApplicationContext()).applicationComponent.inject(this);

        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");

        setContentView(R.layout.activity_auth);

        mMessageText = findViewById(R.id.textview_find_passcode);
        TypefaceUtils.setTypeFace(mMessageText, Typeface.NORMAL);

        mWrongPasswordText = findViewById(R.id.wrong_password_text);
        TypefaceUtils.setTypeFace(mWrongPasswordText, Typeface.NORMAL);

        mContactSupportButton = findViewById(R.id.contact_support_button);
        TypefaceUtils.setTypeFace(mContactSupportButton, Typeface.BOLD);

        mPasswordEditText = findViewById(R.id.enter_password_edittext);

        mLoginButton = findViewById(R.id.button_login);
        mLoginButton.setOnClickListener(this);

        mWelcomeProgress = findViewById(R.id.welcome_animation);

        mWelcomeText = findViewById(R.id.welcome_text);
        TypefaceUtils.setTypeFace(mWelcomeText, Typeface.BOLD);

        if (mContactSupportButton != null) {
            mContactSupportButton.setOnClickListener(this);
        }

        // Recomputed on every edit: with three characters the button is disabled, with four or
        // more it is enabled, and deleting back below four disables it again.
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.toString().length() >= PASSWORD_LENGTH) {
                    mLoginButton.setEnabled(true);
                } else {
                    mLoginButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing implement
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing implement
            }
        });

        // The popup depends only on this string being non-empty; no stored flag is checked here,
        // so it shows on each creation of the activity.
        if (!TextUtils.isEmpty(getResources().getString(R.string.welcome_message_text))) {
            showWelcomePopupForFirstUse();
        }
    }

    private void goToDownloadScreen() {
        FileLog.d(TAG, "go to download screen");
        Intent downloadActivityIntent = new Intent(this, DownloadTourActivity.class);
        startActivity(downloadActivityIntent);
        // Removes the passcode screen from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    private void goToTourSelectionScreen() {
        FileLog.d(TAG, "go to tour selection screen");
        Intent tourSelectionIntent = new Intent(this, TourSelectionActivity.class);
        startActivity(tourSelectionIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLog.d(TAG, "AuthViewonResume");
        ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen("AuthView");
    }

    @Override
    protected void onPause() {
        FileLog.d(TAG, "AuthViewonPause");
        super.onPause();
    }

    private void startApplication() {
        Log.d(TAG, "AuthViewstartApplication");
        mTimeout = true;
        startContextActivity();
    }

    /**
     * startContextActivity once splash timeout is over
     */
    protected void startContextActivity() {
        // Second and later posts of mStartActivity end here once a launch has happened.
        if (mNextActivityLaunched) {
            return;
        }

        Log.d(TAG, "AuthViewstartContextActivity isTimeout " + mTimeout);
        // On the first call mTimeout is false, so startApplication sets it and calls back in; that
        // second pass takes the else branch, so a single call still launches.
        if (!mTimeout) {
            Log.d(TAG, "AuthViewstartContextActivity splash timeout not over");
            startApplication();
        } else {
            mNextActivityLaunched = true;
            // Same flag as in onClick, so the destination matches the check that was used.
            if (getResources().getBoolean(R.bool.enable_aws_authentication)) {
                goToTourSelectionScreen();
            } else {
                goToDownloadScreen();
            }
            finish();
        }
    }

    // Called if user presses back from the progress dialog
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        FileLog.d(TAG, "AuthViewonCancel called for progress dialog");
        dialogInterface.dismiss();
        dialogInterface.cancel();
        // Drops a launch already posted by handleAuthResponse or onTaskSuccess, so backing out of
        // the progress dialog closes the screen without opening the next one.
        mActivityHandler.removeCallbacks(mStartActivity);
        finish(); // close authentication app
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_login) {
            if (getResources().getBoolean(R.bool.enable_aws_authentication)) {
                authenticateUserWithAws();
            } else {
                authenticateUser();
            }
        } else if (id == R.id.contact_support_button) {
            contactSupport();
        }
    }

    /**
     * Validate password by calling server modules
     */
    public void authenticateUser() {
        FileLog.d(TAG, "authenticateUser called ");
        // getCurrentFocus may return null; hideSoftKeyboard then does nothing.
        hideSoftKeyboard(getCurrentFocus());
        // Length is not rechecked here; the watcher has already kept the button disabled below
        // PASSWORD_LENGTH.
        if (!TextUtils.isEmpty(mPasswordEditText.getText())) {
            redeemPassword(mPasswordEditText.getText().toString());
        }
    }

    /**
     * Open the contact support link in case of forgotten password
     */
    public void contactSupport() {
        FileLog.d(TAG, "AuthViewcontactSupport called ");
        // The URL comes from resources and is handed to whatever app handles ACTION_VIEW.
        String url = getResources().getString(R.string.url_contact_support);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    public void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Method to redeem/validate password from server
     *
     * @param password, entered by the user
     */
    public void redeemPassword(String password) {
        FileLog.d(TAG, "redeemPassword called");
        try {
            // Form fields sent with the request; results arrive through onPreExecute,
            // processResponse, onFailure or onTaskCancelled below.
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("login_flag", "true");
            hashMap.put("app_key", getResources().getString(R.string.app_key_reedem_password));
            hashMap.put("password", password);
            AsyncRequestTask asyncRequestTask = new AsyncRequestTask(getApplicationContext(), TAG,
                    getResources().getString(R.string.url_reedem_password), 1, hashMap, this);
            asyncRequestTask.execute((Void) null);
        } catch (Exception e) {
            // Only exceptions thrown while building or starting the task are caught here; request
            // errors arrive later through onFailure.
            FileLog.d(TAG, "Exception while encryption " + e.getLocalizedMessage());
        }
    }

    private void showProgress(boolean show, int message) {
        String msg = getResources().getString(message);
        // dialogFactory receives this activity as both context and cancel listener, so pressing
        // back on the progress dialog reaches onCancel.
        dialogFactory.showProgressDialog(msg, show,this,this);
    }

    @Override
    public void onPreExecute() {
        showProgress(true, R.string.message_redeem_password_in_progress);
    }

    @Override
    public void onProgress(String tag, String message) {
        // Nothing
    }

    @Override
    public boolean processResponse(String response) {
        // Progress is hidden first so it is gone in every outcome, including a parse failure.
        showProgress(false, R.string.message_redeem_password_in_progress);
        try {
            JSONObject object = new JSONObject(response);
            // isSuccessResponse also stores the data and posts the launch, so the welcome view is
            // shown while that launch is pending.
            if (isSuccessResponse(object)) {
                toggleViewVisibility(true, null);
                return true;
            } else {
                // On a non-200 status or empty data the server's message field is shown; if that
                // field is missing, the JSONException is only logged and the form keeps its prior
                // state.
                toggleViewVisibility(false, object.getString("message"));
            }
        } catch (JSONException e) {
            FileLog.d(TAG, "Exception while parsing response : " + e.getLocalizedMessage());
        }

        return false;
    }

    @Override
    public void onFailure(VolleyError volleyError) {
        showProgress(false, R.string.message_redeem_password_failed);
        // Network-level failure: the generic failed string is shown, as no server text is
        // available.
        toggleViewVisibility(false, getResources().getString(R.string.message_redeem_password_failed));
    }

    @Override
    public void onTaskCancelled() {
        // Only the dialog is hidden; the form is left as it was.
        showProgress(false, R.string.message_redeem_password_failure);
    }

    @Override
    public boolean saveResponse(JSONObject response) {
        return false; // No need
    }

    /**
     * Check whether password validation has happened successfully or not
     *
     * @throws JSONException
     */
    private boolean isSuccessResponse(JSONObject result) throws JSONException {
        FileLog.d(TAG, "isSuccessResponse for " + result);
        // Success needs all three: a non-null object, an integer status of exactly 200, and a data
        // array with at least one element, of which only element 0 is used; a missing status
        // throws JSONException up to processResponse.
        if (result == null) {
            return false;
        }

        int status = result.getInt("status");
        if (status != 200) {
            return false;
        }

        JSONArray data = null;
        if (result.has("data")) {
            data = result.getJSONArray("data");
        }

        if (data != null && data.length() > 0) {
            JSONObject tourData = data.getJSONObject(0);
            handleAuthResponse(tourData);
            return true;
        }
        return false;
    }

    protected void handleAuthResponse(JSONObject data) {
        // The flag is stored before parsing, so it stays set even if building the user fails
        // below.
        updatedUserAuthentication();
        try {
            updateTourDataAfterAuthentication(data);
        } catch (JSONException e) {
            FileLog.d(TAG, "JSONException while handleAuthResponse");
        }

        // Posted after the catch, so the next screen opens even when the tour data could not be
        // parsed.
        mActivityHandler.post(mStartActivity);
    }

    protected void updatedUserAuthentication() {

        if (sharedPreferencesManager != null) {
            // commit follows each put; the key name is fixed here and must match whatever reads
            // it.
            sharedPreferencesManager.putBoolean("valid_password_already_entered_", true);
            sharedPreferencesManager.commit();
        }
    }

    protected void updateTourDataAfterAuthentication(JSONObject response) throws JSONException {
        FileLog.d(TAG, "populate tour data obtained for valid password is " + response);

        ((SmartMansionApplication) getApplication()).getSmartMansionApp().setUser(new TUser(
                response));

        // Reached only if the TUser constructor did not throw, so an object it rejects is never
        // written to tour_data.
        saveTourDataAfterAuthentication(response);
    }

    private void saveTourDataAfterAuthentication(JSONObject response) {
        FileLog.d(TAG, "Tour download path obtained for valid password is " + response);
        if (sharedPreferencesManager != null) {
            // The whole data object is stored as one JSON string under tour_data.
            sharedPreferencesManager.putString("tour_data", response.toString());
            sharedPreferencesManager.commit();
        }

    }

    /**
     * Toggle view visibility based on auth flow
     *
     * @param showWelcomeImage
     */
    private void toggleViewVisibility(boolean showWelcomeImage, String message) {
        // true hides the form and shows the welcome text and progress; false does the reverse and
        // puts message into the wrong-password text, which a TextView shows as empty when message
        // is null.
        if (showWelcomeImage) {
            if (mLoginButton != null) {
                mLoginButton.setVisibility(View.GONE);
            }
            if (mPasswordEditText != null) {
                mPasswordEditText.setVisibility(View.GONE);
            }
            if (mWrongPasswordText != null) {
                mWrongPasswordText.setVisibility(View.GONE);
            }
            if (mContactSupportButton != null) {
                mContactSupportButton.setVisibility(View.GONE);
            }
            if (mMessageText != null) {
                mMessageText.setVisibility(View.GONE);
            }
            if (mWelcomeText != null) {
                mWelcomeText.setVisibility(View.VISIBLE);
            }
            if (mWelcomeProgress != null) {
                mWelcomeProgress.setVisibility(View.VISIBLE);
            }
        } else {
            if (mWelcomeText != null) {
                mWelcomeText.setVisibility(View.GONE);
            }
            if (mWelcomeProgress != null) {
                mWelcomeProgress.setVisibility(View.GONE);
            }
            if (mLoginButton != null) {
                mLoginButton.setVisibility(View.VISIBLE);
            }
            if (mPasswordEditText != null) {
                mPasswordEditText.setVisibility(View.VISIBLE);
            }
            if (mWrongPasswordText != null) {
                mWrongPasswordText.setText(message);
                mWrongPasswordText.setVisibility(View.VISIBLE);
            }
            if (mContactSupportButton != null) {
                mContactSupportButton.setVisibility(View.VISIBLE);
            }
            if (mMessageText != null) {
                mMessageText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * used to start the next screen
     */
    private final Runnable mStartActivity = () -> {
        FileLog.d(TAG, " mStartActivity.run()");
        // Runs on the handler's thread; repeated posts are harmless because startContextActivity
        // checks mNextActivityLaunched.
        startContextActivity();
    };

    public void authenticateUserWithAws() {
        FileLog.d(TAG, "authenticateUserWithAws called ");
        hideSoftKeyboard(getCurrentFocus());

        String password = mPasswordEditText.getText().toString();
        // Unlike the watcher, any non-empty text passes this check.
        if (!TextUtils.isEmpty(password)) {
            // Progress is shown before the call; onSuccess and onFailure both hide it.
            showProgress(true, R.string.message_redeem_password_in_progress);
            new AwsTourAuthentication()
                    .authenticateTour(getResources().getString(R.string.url_reedem_password_using_aws), getResources().getString(R.string.app_key_reedem_password),
                            password, this);
        }
    }

    @Override
    public void onSuccess(AuthResponse authResponse) {
        FileLog.d(TAG, "onSuccess() " + authResponse.getMessage());
        showProgress(false, R.string.message_redeem_password_in_progress);
        // The welcome view appears before the database work starts; the next screen opens only
        // after UpdateDatabaseTask finishes and calls onTaskSuccess.
        toggleViewVisibility(true, null);
        UpdateDatabaseTask updateDatabaseTask = new UpdateDatabaseTask(this);
        updateDatabaseTask.execute(authResponse);
    }

    @Override
    public void onFailure(Throwable error, String message) {
        FileLog.d(TAG, "onFailure() " + message);
        String errorMessage = message;
        // A host lookup failure, as with no network, shows the generic failed string instead of
        // the raw message.
        if (error instanceof UnknownHostException) {
            errorMessage = getResources().getString(R.string.message_redeem_password_failed);
        }
        showProgress(false, R.string.message_redeem_password_in_progress);
        toggleViewVisibility(false, errorMessage);
    }

    /**
     * Called from UpdateDatabaseTask.doInBackground, so the inserts and setCurrentUser run off the
     * main thread.
     */
    private boolean saveTourDataInDatabase(AuthResponse authResponse) {
        // Only the first entry of data is used; a null or empty list skips all writes, but the
        // method still returns true.
        if (authResponse != null && authResponse.getData() != null && authResponse.getData().size() >= 1) { // Atleast 1 tour or set of tours should be present
            TourModel tourModel = new TourModel(getApplication());
            UserModel userModel = new UserModel(getApplication());
            TourResponse data = authResponse.getData().get(0);

            if (data == null) {
                return false;
            }

            // The user row is built from the first entry's own fields and inserted before any
            // tour.
            User user = new User(data.getId(), data.getPassword(), data.getUser_name(), data.getPassword_redeem_count(),
                    data.getPdf_link(), data.getDistance(), data.getApp_key());
            userModel.insert(user);

            List<com.zalnenor.android.authentication.aws.model.Tour> tours = data.getTour_list();
            List<TRide> tRideList = new ArrayList<>();
            // Tours get ids from 1 upward in list order, so three tours are stored as 1, 2 and 3;
            // every tour is inserted, but only those isPasswordValid accepts go into tRideList.
            if (tours.size() >= 1) {
                int count = 1;
                for (com.zalnenor.android.authentication.aws.model.Tour t : tours) {
                    com.zalnenor.android.database.tour.Tour tour = new com.zalnenor.android.database.tour.Tour(count++, t
                            .getTour_name(), t.getTour_start_date(), t.getTour_link(), t.getApp_start_page(), t
                            .getDefault_zoom_detail(), t.getExpiry_date());
                    tourModel.insert(tour);
                    TRide tRide = new TRide(tour.getTourName(), tour.getTourLink());
                    tRide.setExpiryDate(tour.getTourExpiryDate());
                    if (isPasswordValid(tour.getTourExpiryDate())) {
                        tRideList.add(tRide);
                    }
                }
            } else {
                // With an empty tour list, the entry's own top-level tour fields form a single
                // tour with id 1.
                com.zalnenor.android.database.tour.Tour tour =
                        new com.zalnenor.android.database.tour.Tour(1, data.getTour_name(), data.getTour_start_date(),
                                data.getTour_link(), data.getApp_start_page(), data.getDefault_zoom_detail(),
                                data.getExpiry_date());
                tourModel.insert(tour);
                TRide tRide = new TRide(tour.getTourName(), tour.getTourLink());
                tRide.setExpiryDate(tour.getTourExpiryDate());
                if (isPasswordValid(tour.getTourExpiryDate())) {
                    tRideList.add(tRide);
                }
            }

            // The current user carries only the unexpired tours as its tour map; when the
            // application is another type, no current user is set.
            if (getApplication() instanceof SmartMansionApplication) {
                TUser currentUser = new TUser();
                currentUser.setUserName(user.getUserName());
                currentUser.setPassCode(user.getUserPassword());
                currentUser.setHotelPDFUrl(user.getUserPdfLink());
                currentUser.setTourDistance(user.getUserTourDistance());
                currentUser.setTourMap(tRideList);
                ((SmartMansionApplication) getApplication()).setCurrentUser(currentUser);
            }
        } else {
            FileLog.d(TAG, "skip saveTourDataInDatabase as response is null");
        }

        return true;
    }

    @Override
    public void onTaskSuccess() {
        FileLog.d(TAG, "onTaskSuccess");
        // Posted rather than called directly, so startContextActivity runs on the handler's
        // thread.
        mActivityHandler.post(mStartActivity);
    }

    @Override
    public void onTaskFailure() {
        FileLog.d(TAG, "onTaskFailure");
    }

    /**
     * Moves saveTourDataInDatabase off the main thread and reports back through a
     * SimpleGuiCallback, here the activity itself.
     */
    class UpdateDatabaseTask extends AsyncTask<AuthResponse, Integer, Boolean> {

        SimpleGuiCallback listener;

        UpdateDatabaseTask(SimpleGuiCallback listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(AuthResponse... params) {
            if (params != null && params.length >= 1) {
                // Only the first argument is used.
                return saveTourDataInDatabase(params[0]);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The Boolean result is not checked, so onTaskSuccess runs after both true and false.
            if (listener != null) {
                listener.onTaskSuccess();
            }
        }
    }

    private boolean isPasswordValid(String expiryDatefromApi) {
        boolean validPassword = false;
        // Valid only when the expiry string parses as yyyy-MM-dd and is strictly after the
        // application's current date; empty or unparsable input gives false.
        if (!TextUtils.isEmpty(expiryDatefromApi)) {
            Date currentDate = ((SmartMansionApplication) getApplication()).getCurrentDate();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            try {
                // The parsed date is midnight at the start of that day in the default time zone,
                // so if the current date falls later on that same day, compareTo is negative and
                // the tour counts as expired.
                Date expiryDate = sdf.parse(expiryDatefromApi);
                FileLog.d(TAG, "Expiry Date for current password is " + expiryDate.toString());
                FileLog.d(TAG, "Current Date is " + currentDate.toString());
                int returnval = expiryDate.compareTo(currentDate);
                FileLog.d(TAG, "Current Date is validation return " + returnval);
                // Returns 0 if two dates are equal,+ve if this Date is greater than date specified in the argument and
                // -ve if this date is less than date specified as argument.
                if (returnval > 0) {
                    validPassword = true;
                }
            } catch (ParseException e) {
                FileLog.d(TAG, "ParseException while parsing expiry date" + e);
            }
        } else {
            FileLog.d(TAG, "Expiry Date is null from the api, validate against password to get tour download path");
            return false;
        }

        return validPassword;
    }

    /*
     * Shows the welcome popup
     */
    private void showWelcomePopupForFirstUse() {

            LayoutInflater lInflater = LayoutInflater.from(this);
            ViewGroup layout = (ViewGroup) lInflater.inflate(R.layout.layout_welcome_message, null);
            TextView welcomeTextView = layout.findViewById(R.id.welcome_text);
            Button closeButton = layout.findViewById(R.id.button_close);
        // The resource string is a format pattern that takes the app name as its argument.
        welcomeTextView.setText(String.format(getResources().getString(R.string.welcome_message_text), getResources().getString(R.string.app_name)));


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            Dialog mDialog = builder.create();
            // Not cancelable, outside touches are ignored and the key listener consumes back, so
            // only the close button dismisses it.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            closeButton.setOnClickListener(v -> {
                FileLog.d(TAG, "on close button click");
                mDialog.dismiss();
            });
            mDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            });

            mDialog.setOnCancelListener(dialog -> mDialog.dismiss());
            if (mDialog.getWindow() != null) {
                // A transparent window background leaves only the inflated layout visible.
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext(), android.R.color.transparent)));
                mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            mDialog.show();
    }

}
