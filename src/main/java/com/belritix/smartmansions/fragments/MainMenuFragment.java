/*
 * Builds and runs the app's slide-out side menu as a list fragment and turns each row tap into an
 * action such as opening a web page, an info screen, a dialog or another activity. onAttach fills
 * the injected fields from the application component. onActivityCreated then wires the bottom
 * image and calls updateAndRefreshSideMenu, which builds a fresh MainMenuListAdapter in which each
 * row's id is its label's string resource id. The adapter calls back into isMenuItemVisible and
 * isMenuItemEnabled, and onListItemClick switches on the same ids. Sign-in, sign-out and logout go
 * through the injected registration API or dialogs; sign-out and the registration result rebuild
 * the menu, and logout clears data and returns to the auth screen.
 */
package com.belritix.smartmansions.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.BaseActivity;
import com.belritix.smartmansions.DonateActivity;
import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.FloorMapActivity;
import com.belritix.smartmansions.HomeActivity;
import com.belritix.smartmansions.InformationActivity;
import com.belritix.smartmansions.MansionSelectionActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.RatingDialogs;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.TranscriptPopupActivity;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.instrumentation.IConstants;
import com.belritix.smartmansions.rating.AppRating;
import com.belritix.smartmansions.tools.MainMenuListAdapter;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.NetworkUtils;
import com.belritix.smartmansions.utils.ShareUtils;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity;
import com.zalnenor.android.ui.tour.selection.model.TourModel;
import com.zalnenor.android.ui.tour.selection.model.UserModel;
import com.zalnenor.android.ui.tour.selection.view.TourSelectionActivity;
import com.priretra.smartmansions.registration.api.RegistrationApi;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import javax.inject.Inject;

/**
 * Plays three roles: the list fragment that shows the menu, the adapter's callback that decides
 * each row's visibility and enabled state, and the click listener for the logout dialog's buttons.
 */
public class MainMenuFragment extends ListFragment implements IConstants, MainMenuListAdapter.SlidingMenuItemInterface, DialogInterface.OnClickListener {
    public static final String TAG = "MainMenuView";

    /**
     * Unique Package Id for the application.
     */
    static String PACKAGE_ID = "com.belritix.gpstour.supertourschinese";
    final static String DEVICE_STORE_PREAMBLE = "market://details?id=";
    final static String WEB_STORE_PREAMBLE = "https://play.google.com/store/apps/details?id=";

    /**
     * Keys for goToMenuAction's switch, not row positions in the adapter. onListItemClick maps a
     * row's string id to one of these. Example: the city guide row passes MENU_ORDER_MENU_SEVEN
     * (6), which selects main_menu_seven_web_url.
     */
    public static final int MENU_ORDER_MENU_ONE = 0;
    public static final int MENU_ORDER_MENU_TWO = 1;
    public static final int MENU_ORDER_MENU_THREE = 2;
    public static final int MENU_ORDER_MENU_FOUR = 3;
    public static final int MENU_ORDER_MENU_FIVE = 4;
    public static final int MENU_ORDER_MENU_SIX = 5;
    public static final int MENU_ORDER_MENU_SEVEN = 6;

    @Inject
    protected AssetManagerUtil assetManagerUtil;

    @Inject
    protected SharedPreferencesManager sharedPreferencesManager;

    @Inject
    protected FeatureConfiguration featureSet;

    /**
     * Set in onActivityCreated; goToShare and goToAppFeedback use it without a null check, so they
     * rely on that step having run.
     */
    private ShareUtils mShareUtils;

    /**
     * Checked for null before use in onListItemClick, and dropped in onDestroy so the fragment
     * holds no reference to it after it is destroyed.
     */
    protected SlidingMenu mSlidingMenu;

    /**
     * Replaced with a new instance each time updateAndRefreshSideMenu runs.
     */
    private MainMenuListAdapter mainMenuListAdapter;

    /**
     * Host activity cached in onCreate and onAttach; almost every action starts intents, reads the
     * application or finishes the host through it.
     */
    private Activity mActivity;

    ImageView mMenuBottomImage;

    /**
     * Created in onCreate; used only by the rating dialog's rate callback.
     */
    AppRating appRating;

    /**
     * Decides whether the sign-in row exists and what it says, and handles displaying the
     * registration screen and signing out.
     */
    @Inject
    protected RegistrationApi registration;

    /**
     * Runs after onAttach, so sharedPreferencesManager has been injected by now if the activity
     * was available at attach time; AppRating receives whatever value the field holds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Built once per fragment instance with the host activity and the preferences manager.
        appRating = new AppRating(mActivity, sharedPreferencesManager);

    }

    @Override
    public void onAttach(Context context) {
        // The activity is read before super.onAttach. Injection is skipped when it is null, which
        // leaves every @Inject field null.
        mActivity = getActivity();
        if (mActivity != null) {
            ((SmartMansionApplication) mActivity.getApplication()).applicationComponent.inject(this);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout_ attributes are not resolved
        // against a container.
        return inflater.inflate(R.layout.sliding_menu_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RelativeLayout mMenuLayout = view.findViewById(R.id.sliding_menu);
        // Lays the menu out as if the navigation bar were hidden, so the menu's content can extend
        // into the area behind it.
        mMenuLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the application rather than the activity, so the share helper does not hold the
        // activity.
        mShareUtils = ShareUtils.getInstance(mActivity.getApplication());

        // Get the bottom image and set the on click listener
        mMenuBottomImage = mActivity.findViewById(R.id.sliding_menu_bottom_image);
        // The bottom image is looked up in the activity's view tree, not the fragment's view. Its
        // tap opens the developer web page only when a network connection is present; otherwise it
        // shows the app's network popup.
        mMenuBottomImage.setOnClickListener(view -> {
            if (NetworkUtils.checkNetworkConnection(mActivity.getApplicationContext())) {
                goToDeveloperWeb();
            } else {
                NetworkUtils.showNetworkPopup(mActivity);
            }

        });

        // Runs last, after mActivity and the share helper are set, because building the adapter
        // reads resources and the registration state.
        updateAndRefreshSideMenu();
    }

    /**
     * Rebuild order matters: create the adapter, let it refresh its rows (it consults
     * isMenuItemVisible through the callback), then install it. Called at start-up, after sign-out
     * and after the registration screen returns, so the sign-in row's label is re-read each time.
     */
    public void updateAndRefreshSideMenu() {
        createMenuAdapter();
        mainMenuListAdapter.refresh();
        setListAdapter(mainMenuListAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference so the destroyed fragment does not keep the sliding menu.
        mSlidingMenu = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Dispatch uses the adapter's item id, which for the rows added in createMenuAdapter is
        // the row's string resource id. Most branches first close the menu. toggleMenu only closes
        // it, while toggleMenuView also may finish the host activity. The tour link rows and the
        // sign-in row do neither.
        super.onListItemClick(l, v, position, id);

        // Without an attached host none of the actions can start, so the tap is ignored.
        if (mActivity == null) {
            return;
        }
        // getItemId returns a long; the comparisons below widen the int resource ids, so equal
        // values still match.
        final long selection = getListAdapter().getItemId(position);

        // -1 is not any id added in createMenuAdapter; a row with that id only reveals the content
        // behind the sliding menu.
        if (selection == -1) {
            if (null != mSlidingMenu)
                mSlidingMenu.showContent();
        } else if (selection == R.string.menu_btn_tour) {
            onHomeMenuClick();

        } else if (selection == R.string.menu_btn_explore) {
            toggleMenuView();
            goToLearn();
        } else if (selection == R.string.menu_btn_about_us) {
            toggleMenuView();
            goToAboutUs();
        } else if (selection == R.string.menu_btn_events) {
            toggleMenuView();
            goToEvents();
        } else if (selection == R.string.menu_btn_feedback) {
            // The menu closes before the network check, so the popup or the email chooser appears
            // over the content rather than over the menu.
            toggleMenu();
            if (NetworkUtils.checkNetworkConnection(mActivity.getApplicationContext())) {
                goToAppFeedback();
            } else {
                NetworkUtils.showNetworkPopup(mActivity);
            }
        } else if (selection == R.string.menu_btn_join_support) {
            toggleMenuView();
            if (NetworkUtils.checkNetworkConnection(mActivity.getApplicationContext())) {
                goToWebsite(getResources().getString(R.string.url_join_and_support));
            } else {
                NetworkUtils.showNetworkPopup(mActivity);
            }
        } else if (selection == R.string.menu_btn_share) {
            toggleMenu();
            if (NetworkUtils.checkNetworkConnection(mActivity.getApplicationContext())) {
                // Network check comes first; the storage permission is asked for only when online,
                // and goToShare runs now or after the permission result.
                checkPermissionAndGoToShare();
            } else {
                NetworkUtils.showNetworkPopup(mActivity);
            }
        } else if (selection == R.string.menu_btn_download) {
            toggleMenuView();
            goToManageMyDownloads();
        } else if (selection == R.string.menu_btn_donate_now) {
            // The donate screen starts with no network check and without finishing the host
            // activity.
            toggleMenu();
            startActivity(new Intent(mActivity, DonateActivity.class));
        } else if (selection == R.string.menu_btn_chat) {
            toggleMenu();
            goToChatWindow(true);
        } else if (selection == R.string.menu_btn_call) {
            toggleMenu();
            onCallMenuClick();
        } else if (selection == R.string.menu_btn_office) {
            toggleMenu();
            goToEagleRiderOfficesWeb();
        } else if (selection == R.string.menu_btn_logout) {
            toggleMenu();
            showLogoutWarningPopup();
        } else if (selection == R.string.menu_btn_getting_here) {
            toggleMenuView();
            // Index 0 picks the first entry of the directions array in goToDirections.
            this.goToDirections(0);
        } else if (selection == R.string.menu_btn_map) {
            toggleMenuView();
            // Each info row below maps to a fixed MENU_ORDER key, and the key maps to a URL
            // resource in goToMenuAction. The key numbers do not follow the rows' order in the
            // adapter.
            goToMenuAction(MENU_ORDER_MENU_ONE);
        } else if (selection == R.string.menu_btn_city_guide) {
            toggleMenuView();
            goToMenuAction(MENU_ORDER_MENU_SEVEN);
        } else if (selection == R.string.menu_btn_extra_info) {
            toggleMenuView();
            goToMenuAction(MENU_ORDER_MENU_SIX);
        } else if (selection == R.string.menu_btn_decide_tour) {
            toggleMenuView();
            goToMenuAction(MENU_ORDER_MENU_TWO);
        } else if (selection == R.string.menu_btn_restaurants) {
            toggleMenuView();
            goToMenuAction(MENU_ORDER_MENU_THREE);
        } else if (selection == R.string.menu_btn_resources_for_disabled) {
            toggleMenuView();
            goToMenuAction(MENU_ORDER_MENU_FOUR);
        } else if (selection == R.string.menu_btn_resources_for_seniors) {
            toggleMenuView();
            goToMenuAction(MENU_ORDER_MENU_FIVE);
        } else if (selection == R.string.menu_btn_rate_us) {
            toggleMenu();
            showAppRatingDialog();
        } else if (selection == R.string.menu_btn_boston_tours) {
            // Link rows open their URL straight away, leaving the menu as it is and keeping the
            // host activity.
            goToMenuLink(getResources().getString(R.string.main_menu_boston_tour_web_url));
        } else if (selection == R.string.menu_btn_newport_tours) {
            goToMenuLink(getResources().getString(R.string.main_menu_newport_tour_web_url));
        } else if (selection == R.string.menu_btn_new_york_tours) {
            goToMenuLink(getResources().getString(R.string.main_menu_newyork_tour_web_url));
        } else if (selection == R.string.menu_btn_california_tours) {
            goToMenuLink(getResources().getString(R.string.main_menu_california_tour_web_url));
        } else if (selection == R.string.menu_btn_cancun_tours) {
            goToMenuLink(getResources().getString(R.string.main_menu_cancun_tour_web_url));
        } else if (selection == R.string.menu_btn_malaysia_tours) {
            goToMenuLink(getResources().getString(R.string.main_menu_malaysia_tour_web_url));
        } else if (selection == R.string.menu_btn_singapore_tours) {
            goToMenuLink(getResources().getString(R.string.main_menu_singapore_tour_web_url));
        } else if (selection == R.string.menu_btn_israel_tours) {
            goToMenuLink(getResources().getString(R.string.main_menu_masada_tour_web_url));
        }else if (selection == R.string.menu_btn_chicago_tours) {
            goToMenuLink(getResources().getString(R.string.main_menu_chicago_tour_web_url));
        }else if (selection == R.string.menu_btn_bangkok_tours) {
            goToMenuLink(getResources().getString(R.string.main_menu_bangkonk_tour_web_url));
        } else if (selection == R.string.menu_btn_tours) {
            goToMenuLink(getResources().getString(R.string.main_menu_more_tour_web_url));
        } else if (selection == R.string.menu_btn_newport_one) {
            goToMenuLink(getResources().getString(R.string.main_menu_newport_one_web_url));
        } else if (selection == R.string.menu_btn_newport_two) {
            goToMenuLink(getResources().getString(R.string.main_menu_newport_two_web_url));
        } else if (selection == R.string.menu_btn_newport_three) {
            goToMenuLink(getResources().getString(R.string.main_menu_newport_three_web_url));
        } else if (selection == R.string.menu_btn_newport_four) {
            goToMenuLink(getResources().getString(R.string.main_menu_newport_four_web_url));
        } else if (selection == R.string.menu_btn_newport_five) {
            goToMenuLink(getResources().getString(R.string.main_menu_newport_five_web_url));
        } else if (selection == R.string.menu_btn_newport_six) {
            goToMenuLink(getResources().getString(R.string.main_menu_newport_six_web_url));
        } else if (selection == R.string.menu_btn_newport_seven) {
            goToMenuLink(getResources().getString(R.string.main_menu_newport_seven_web_url));
        } else if (selection == R.string.menu_btn_newport_eight) {
            goToMenuLink(getResources().getString(R.string.main_menu_newport_eigth_web_url));
        } else if (selection == R.string.menu_btn_sign_in) {
            // Either starts the registration screen for a result or asks to confirm sign-out; the
            // menu stays open in both cases.
            handleRegistrationClick();
        }
    }

    /**
     * Closes the menu first, then may finish the host so the user lands back on the configured
     * home screen.
     */
    private void toggleMenuView() {
        toggleMenu();
        finishActivityIfNeeded();
    }

    private void handleRegistrationClick() {
        if (registration.shouldDisplayRegistrationScreen()) {
            // Request code 8888 must match the check in onActivityResult, which rebuilds the menu
            // when the registration screen returns.
            registration.displayRegistrationScreen(mActivity, 8888);
        } else {
            Log.d(TAG, "handleRegistrationClick display sign out popup");
            showSignOutWarningPopup();
        }
    }

    /**
     * Branch order sets the priority. Hosts that handle Home themselves are asked first. After
     * that come the resource flags (AWS auth, landing on download, mansion selection, new home
     * screen), and finally the plain HomeActivity case. In each flag branch the host finishes
     * unless it already is the home screen for that setup. Example: with enable_aws_authentication
     * true, a TourSelectionActivity host stays open and any other host finishes.
     */
    private void onHomeMenuClick() {
        toggleMenu();
        if (mActivity instanceof TranscriptPopupActivity) {
            ((TranscriptPopupActivity) mActivity).onMenuHomePressed();
        } else if (mActivity instanceof FloorMapActivity) {
            ((FloorMapActivity) mActivity).onMenuHomePressed();
        } else if (mActivity instanceof TourMapActivity) {
            ((TourMapActivity) mActivity).onMenuHomePressed();
        } else if (mActivity instanceof TourActivity) {
            // A TourActivity host goes back instead of finishing outright, so its own back
            // handling runs.
            mActivity.onBackPressed();
        } else if (getResources().getBoolean(R.bool.enable_aws_authentication)) {
            if (!(mActivity instanceof TourSelectionActivity)) {
                mActivity.finish();//finish current activity to move to home screen.
            }
        } else if (featureSet.isLandsOnDownloadScreenEnabled()) {
            if (!(mActivity instanceof DownloadToursPopupActivity)) {
                mActivity.finish();//finish current activity to move to home screen.
            }
        } else if (getResources().getBoolean(R.bool.enable_select_mansion_screen)) {
            if (!(mActivity instanceof SelectionHomeActivity)) {
                //finish current activity to move to home screen.
                mActivity.finish();
            }
        } else if (getResources().getBoolean(R.bool.enable_new_home_screen)) {
            if (!(mActivity instanceof MansionSelectionActivity)) {
                //finish current activity to move to home screen.
                mActivity.finish();
            }
        } else if (!(mActivity instanceof HomeActivity)) {
            //finish current activity to move to home screen.
            mActivity.finish();
        }
    }

    private void onCallMenuClick() {
        // A resource flag chooses between an HTML info page and the phone dialer with the
        // configured number.
        if (getResources().getBoolean(R.bool.open_html_page_for_call_me_menu)) {
            // Open the html information page for the call me menu.
            goToCallMeWebPage();
        } else {
            makeCallToNumber(getResources().getString(R.string.mobile_call_to));
        }
    }

    /**
     * Go to call me web page
     */
    private void goToCallMeWebPage() {
        FileLog.d(TAG, "goToCallMeWebPage");
        // InformationActivity receives the HTML asset to show through the "DisplayInfo" extra; the
        // other info pages below follow the same pattern.
        Intent intent = new Intent(mActivity, InformationActivity.class);
        intent.putExtra("DisplayInfo", "call_me.html");
        startActivity(intent);
    }

    /**
     * To go to About Us page
     */
    private void goToAboutUs() {
        FileLog.d(TAG, "goToAboutUs");
        sendClickEventTracking("About Us", TAG);
        Intent intent = new Intent(mActivity, InformationActivity.class);
        intent.putExtra("DisplayInfo", "ElmsAboutUs.html");
        startActivity(intent);
    }

    /**
     * When true, the chat URL opens in an external viewer. When false, InformationActivity shows
     * it in web mode, which the "DisplayWebInfo" extra switches on. The click handler passes true.
     */
    private void goToChatWindow(boolean shouldOpenExternalBrowser) {
        String chatWebUrl = getResources().getString(R.string.main_menu_chat_web_url);
        FileLog.d(TAG, "goToChatWindow -" + chatWebUrl);
        // Unlike the other pages, this records the chat URL itself as the tracking action.
        sendClickEventTracking("Visit ActionShow Website", chatWebUrl);

        if (shouldOpenExternalBrowser) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(chatWebUrl)));
        } else {
            Intent intent = new Intent(getActivity(), InformationActivity.class);
            intent.putExtra("DisplayInfo", chatWebUrl);
            intent.putExtra("DisplayWebInfo", true);
            startActivity(intent);
        }

    }

    /**
     * To go to Learn page
     */
    private void goToLearn() {
        FileLog.d(TAG, "goToLearn");
        sendClickEventTracking("Explore", TAG);
        Intent intent = new Intent(mActivity, InformationActivity.class);
        intent.putExtra("DisplayInfo", "ElmsLearn.html");
        startActivity(intent);
    }

    /**
     * To update the user about events
     */
    private void goToEvents() {
        FileLog.d(TAG, "goToEvents");
        sendClickEventTracking("Events", TAG);
        Intent intent = new Intent(mActivity, InformationActivity.class);
        intent.putExtra("DisplayInfo", "ElmsEvents.html");
        startActivity(intent);
    }

    /**
     * To update the user about joint and support
     */
    private void goToJointAndSupport() {
        // Same pattern as the other info pages, showing the support HTML asset.
        FileLog.d(TAG, "goToJointAndSupport");
        sendClickEventTracking("Joint and Support", TAG);
        Intent intent = new Intent(mActivity, InformationActivity.class);
        intent.putExtra("DisplayInfo", "ElmsSupport.html");
        startActivity(intent);
    }

    /**
     * check and request permission to share to external applications
     */
    private void checkPermissionAndGoToShare() {
        // Request code 105 must match the check in onRequestPermissionsResult, which continues the
        // share once the permission is granted.
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    105);
        } else {
            goToShare();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the permission request is interrupted, so its length is
        // checked before reading the first entry.
        if (requestCode == 105) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goToShare();
            } else {
                // A denied permission only shows a message; the share is not tried.
                Toast.makeText(mActivity, getResources().getString(R.string.share_permission_denial_message),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * To send a share message
     */
    private void goToShare() {
        // The app name is formatted into both the message and the subject templates. When
        // shareText returns null nothing happens, and when no app can take the chooser's intent a
        // short toast is shown.
        FileLog.d(TAG, "goToShare");
        sendClickEventTracking("Share", TAG);
        String appName = getResources().getString(R.string.app_name);
        String message = String.format(getResources().getString(R.string.share_message_text), appName);

        String title = getResources().getString(R.string.share_title_text);
        String subject = String.format(getResources().getString(R.string.share_subject), appName);
        Intent intent = mShareUtils.shareText(title, message, subject);
        if (intent != null) {
            try {
                startActivity(Intent.createChooser(intent, (getResources().getString(R.string.share_title_text))));
                FileLog.i(TAG, "Finished sharing file...");
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(mActivity, "There is no client installed to share ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * To go to app feedback
     */
    final void goToAppFeedback() {
        FileLog.d(TAG, "goToAppFeedback");
        sendClickEventTracking("AppFeedback", TAG);
        String title = getResources().getString(R.string.app_feedback_title_text);
        String message = getResources().getString(R.string.app_feedback_email_text);
        String subject = getResources().getString(R.string.app_feedback_subject_text);
        String emailId = getResources().getString(R.string.app_feedback_mail_to);
        Intent intent = mShareUtils.sendEmail(emailId, message, subject);
        if (intent != null) {
            try {
                startActivity(Intent.createChooser(intent, title));
                FileLog.i("Finished sending email...", "");
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(mActivity, "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void goToManageMyDownloads() {
        FileLog.d(TAG, "goToManageMyDownloads ");
        sendClickEventTracking("Download Tours", TAG);
        // With the ride feature on, the popup opens with no mansion. Otherwise it gets request
        // code 1001 and the default mansion's id, or an empty id when no default mansion exists.
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            // The ride's downloads come from the signed-in user, not from a mansion.
            DownloadToursPopupActivity.launchPopup(mActivity);
        } else {
            TMansion mansion = ((SmartMansionApplication) mActivity.getApplication()).getSmartMansionApp().getDefaultMansion();
            DownloadToursPopupActivity.launchPopup(mActivity, 1001, mansion == null ? "" : mansion.getMansionId());
        }
    }

    private void toggleMenu() {
        // Only a BaseActivity host has a sliding menu to toggle; for any other host this does
        // nothing. Since the call comes from a tap in the open menu, the toggle closes it.
        if (mActivity instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) mActivity;
            activity.getSlidingMenu().toggle();
        }
    }

    private void goToDeveloperWeb() {
        // Opens the URL in whatever app handles it; unlike the share and directions paths, there
        // is no catch for a missing handler.
        final String developerWebUrl = getResources().getString(R.string.main_menu_developer_web_url);
        FileLog.d(TAG, "goToDeveloperWeb -" + developerWebUrl);
        sendClickEventTracking("Visit ActionShow Website", TAG);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(developerWebUrl)));
    }

    private void goToWebsite(String weburl) {

        FileLog.d(TAG, "goToWebsite -" + weburl);
        // Records the same tracking category as the developer link; the URL is passed in by the
        // caller.
        sendClickEventTracking("Visit ActionShow Website", TAG);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(weburl)));
    }

    protected void showLogoutWarningPopup() {

        if (null != mActivity) {
            // This fragment is the listener for both buttons, so onClick decides: positive logs
            // out, negative only logs.
            new AlertDialog.Builder(mActivity).setTitle(R.string.logout_warning_title)
                    .setMessage(R.string.logout_warning_message)
                    .setPositiveButton(R.string.popup_button_ok, this)
                    .setNegativeButton(R.string.popup_cancel, this).show();
        }
    }

    protected void showSignOutWarningPopup() {
        if (null != mActivity) {
            // Uses its own button lambdas rather than onClick, so this dialog never reaches
            // doLogout. A confirmed sign-out rebuilds the menu so the sign-in row's label is read
            // again.
            new AlertDialog.Builder(mActivity).setTitle(R.string.signout_warning_title)
                    .setMessage(R.string.signout_warning_message)
                    .setPositiveButton(R.string.signout_warning_positive_button, (dialog, which) -> {
                        Log.d(TAG, "signOut button clicked");
                        registration.signOut();
                        updateAndRefreshSideMenu();
                    })
                    .setNegativeButton(R.string.popup_cancel, (dialog, which) -> {
                        Log.d(TAG, "cancel signOut button clicked");
                        dialog.dismiss();
                    })
                    .show();
        }
    }

    /**
     * show direction
     *
     * @param direction the position of direction based on switch menu.
     */
    private void goToDirections(int direction) {
        // An index at or past the end of the array leaves urlLink null and nothing opens. Example:
        // with a two-entry array, 0 and 1 pick an entry and 2 opens nothing. The entry is appended
        // to the maps query as it is, with no encoding.
        FileLog.d(TAG, "goToDirections for mansion at " + direction);
        final String[] list = getResources().getStringArray(R.array.mansions_direction_list);
        String urlLink = null;
        if (direction < list.length) {
            urlLink = list[direction];
        }
        if (null != urlLink) {
            FileLog.d(TAG, "goToDirections for mansion with location " + urlLink);
            final Uri uri = Uri.parse("https://maps.google.com/maps?daddr=" + urlLink);
            // Creating an intent
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            // When the chooser cannot start, a toast is shown and the plain intent is tried once;
            // its own failure is caught and ignored.
            try {
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.direction_tittle_text)));
                FileLog.i(TAG, "Finished with direction...");
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(mActivity, "There is no client installed for direction feature ", Toast.LENGTH_SHORT).show();
                // This runs after the chooser launch has failed, so this second start can fail the
                // same way.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException noClient) {
                    // The toast above has told the user already.
                }
            }
        }
    }

    protected boolean sendEventTracking(String category, String action) {
        // Both tracking helpers cast the application context to SmartMansionApplication and
        // forward to its instrumentation. This one records an event and returns its result; the
        // next one records a button click.
        return ((SmartMansionApplication) mActivity
                .getApplicationContext()).getInstrumentation().event(category, action);
    }

    protected void sendClickEventTracking(String category, String action) {
        ((SmartMansionApplication) mActivity
                .getApplicationContext()).getInstrumentation().buttonClick(category, action);
    }

    private void finishActivityIfNeeded() {
        // With featureSet injected, the new home screen flag is checked before the download-screen
        // flag. If neither is on, the host stays. Without featureSet, any host other than
        // HomeActivity finishes. This checks fewer flags than onHomeMenuClick, so both need
        // updating together.
        if (null != featureSet) {
            if (getResources().getBoolean(R.bool.enable_new_home_screen)) {
                if (!(mActivity instanceof MansionSelectionActivity)) {
                    //finish current activity to move to home screen.
                    mActivity.finish();
                }
            } else if (featureSet.isLandsOnDownloadScreenEnabled()) {
                if (!(mActivity instanceof DownloadToursPopupActivity)) {
                    mActivity.finish();//finish current activity to move to home screen.
                }
            }
        } else if (!(mActivity instanceof HomeActivity)) {
            mActivity.finish();//finish current activity to move to home screen.
        }
    }

    /**
     * method to launch another app based on the specified Package Id.
     *
     * @param packageId the package id of the app to launch
     */
    public void launchApplicationByPackageName(String packageId) {
        // Opens the app if it is installed. Otherwise it opens the store listing of packageId.
        Intent intent = mActivity.getPackageManager()
                .getLaunchIntentForPackage(packageId);
        // No launch intent means the package is not installed or has no launcher entry, so the
        // store app is tried and then the web store.
        if (null == intent) {
            if (!launchPlayStoreApp(packageId)) {
                launchPlayStoreWeb(packageId);
            }
        } else {
            // Starts the other app in its own task rather than on top of this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        }
    }

    // Opens the app's store page in the Play Store app, falling back to the web store.
    public void launchPlayStore() {
        // Falls back to the web listing only when the store app cannot be opened.
        if (!launchPlayStoreApp(PACKAGE_ID)) {
            launchPlayStoreWeb(PACKAGE_ID);
        }
    }

    /**
     * Returns false on any exception, which is the caller's signal to try the web store.
     */
    private boolean launchPlayStoreApp(String packageId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DEVICE_STORE_PREAMBLE
                    + packageId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Last fallback; a failure here is swallowed, so the tap then does nothing.
     */
    private void launchPlayStoreWeb(String packageId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_STORE_PREAMBLE
                    + packageId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            // Ignore exceptions from web based store.
        }
    }

    /**
     * Builds a new adapter on every call, so the menu order is exactly the order of the add()
     * calls below. Visibility is decided afterwards through isMenuItemVisible,
     * with this fragment passed in as the callback.
     */
    void createMenuAdapter() {
        // The inflater comes from the application context, so the rows are not tied to this
        // activity's theme.
        mainMenuListAdapter = new MainMenuListAdapter(LayoutInflater.from(mActivity.getApplicationContext()));

        // The sign-in row goes first only when this registration feature is enabled.
        if(registration.isRegistrationFeatureEnabled(3)) {
            // Labels the row with the registered user's name, or with the default sign-in text
            // when the name is empty or null. The row id stays menu_btn_sign_in either way, so the
            // click handler still matches it.
            String menuName = registration.getRegisteredUserName();
            if (TextUtils.isEmpty(menuName)) {
                menuName = getString(R.string.menu_btn_sign_in);
            }
            mainMenuListAdapter.add(R.string.menu_btn_sign_in, menuName, R.drawable.icon_sign_in, this);
        }

        // The five rows from here map to MENU_ORDER keys in onListItemClick; each add passes the
        // id, the label, the icon and this fragment as the visibility callback.
        mainMenuListAdapter.add(R.string.menu_btn_map,
                getString(R.string.menu_btn_map), R.drawable.menu_one, this);

        mainMenuListAdapter.add(R.string.menu_btn_decide_tour,
                getString(R.string.menu_btn_decide_tour), R.drawable.menu_four, this);

        mainMenuListAdapter.add(R.string.menu_btn_restaurants,
                getString(R.string.menu_btn_restaurants), R.drawable.menu_five, this);

        mainMenuListAdapter.add(R.string.menu_btn_resources_for_disabled,
                getString(R.string.menu_btn_resources_for_disabled), R.drawable.menu_six, this);

        mainMenuListAdapter.add(R.string.menu_btn_resources_for_seniors,
                getString(R.string.menu_btn_resources_for_seniors), R.drawable.menu_seven, this);

        mainMenuListAdapter.add(R.string.menu_btn_tour,
                getString(R.string.menu_btn_tour), R.drawable.icon_guided_tours, this);

        mainMenuListAdapter.add(R.string.menu_btn_join_support,
                getString(R.string.menu_btn_join_support), R.drawable.icon_join_support, this);

        mainMenuListAdapter.add(R.string.menu_btn_donate_now,
                getString(R.string.menu_btn_donate_now), R.drawable.icon_donate_now, this);

        mainMenuListAdapter.add(R.string.menu_btn_download,
                getString(R.string.menu_btn_download), R.drawable.icon_manage_download, this);

        // City tour link rows; isMenuItemVisible gives all of them the same tour-reference flag,
        // so they show or hide together.
        mainMenuListAdapter.add(R.string.menu_btn_boston_tours,
                getString(R.string.menu_btn_boston_tours), R.drawable.menu_walking_tour, this);
        mainMenuListAdapter.add(R.string.menu_btn_newport_tours,
                getString(R.string.menu_btn_newport_tours), R.drawable.menu_travel_tour, this);
        mainMenuListAdapter.add(R.string.menu_btn_california_tours,
                getString(R.string.menu_btn_california_tours), R.drawable.menu_driving_tour, this);
        mainMenuListAdapter.add(R.string.menu_btn_new_york_tours,
                getString(R.string.menu_btn_new_york_tours), R.drawable.menu_walking_tour, this);
        mainMenuListAdapter.add(R.string.menu_btn_chicago_tours,
                getString(R.string.menu_btn_chicago_tours), R.drawable.menu_walking_tour, this);
        mainMenuListAdapter.add(R.string.menu_btn_tours,
                getString(R.string.menu_btn_tours), R.drawable.menu_driving_tour, this);
        mainMenuListAdapter.add(R.string.menu_btn_bangkok_tours,
                getString(R.string.menu_btn_bangkok_tours), R.drawable.menu_walking_tour, this);

        mainMenuListAdapter.add(R.string.menu_btn_cancun_tours,
                getString(R.string.menu_btn_cancun_tours), R.drawable.menu_walking_tour, this);

        mainMenuListAdapter.add(R.string.menu_btn_israel_tours,
                getString(R.string.menu_btn_israel_tours), R.drawable.menu_walking_tour, this);
        mainMenuListAdapter.add(R.string.menu_btn_singapore_tours,
                getString(R.string.menu_btn_singapore_tours), R.drawable.menu_walking_tour, this);
        mainMenuListAdapter.add(R.string.menu_btn_malaysia_tours,
                getString(R.string.menu_btn_malaysia_tours), R.drawable.menu_driving_tour, this);
        // Contact rows: the call row follows the call-me flag and the office row opens a URL
        // resource.
        mainMenuListAdapter.add(R.string.menu_btn_call,
                getString(R.string.menu_btn_call), R.drawable.icon_call, this);

        mainMenuListAdapter.add(R.string.menu_btn_chat,
                getString(R.string.menu_btn_chat), R.drawable.icon_chat, this);
        mainMenuListAdapter.add(R.string.menu_btn_office,
                getString(R.string.menu_btn_office), R.drawable.icon_office, this);

        mainMenuListAdapter.add(R.string.menu_btn_explore,
                getString(R.string.menu_btn_explore), R.drawable.icon_explore, this);

        // Eight numbered link rows, all shown or hidden by the same Newport flag in
        // isMenuItemVisible.
        mainMenuListAdapter.add(R.string.menu_btn_newport_one,
                getString(R.string.menu_btn_newport_one), R.drawable.virtual_icon, this);

        mainMenuListAdapter.add(R.string.menu_btn_newport_two,
                getString(R.string.menu_btn_newport_two), R.drawable.virtual_icon, this);

        mainMenuListAdapter.add(R.string.menu_btn_newport_three,
                getString(R.string.menu_btn_newport_three), R.drawable.virtual_icon, this);

        mainMenuListAdapter.add(R.string.menu_btn_newport_four,
                getString(R.string.menu_btn_newport_four), R.drawable.virtual_icon, this);

        mainMenuListAdapter.add(R.string.menu_btn_newport_five,
                getString(R.string.menu_btn_newport_five), R.drawable.virtual_icon, this);

        mainMenuListAdapter.add(R.string.menu_btn_newport_six,
                getString(R.string.menu_btn_newport_six), R.drawable.virtual_icon, this);

        mainMenuListAdapter.add(R.string.menu_btn_newport_seven,
                getString(R.string.menu_btn_newport_seven), R.drawable.virtual_icon, this);

        mainMenuListAdapter.add(R.string.menu_btn_newport_eight,
                getString(R.string.menu_btn_newport_eight), R.drawable.virtual_icon, this);

        mainMenuListAdapter.add(R.string.menu_btn_events,
                getString(R.string.menu_btn_events), R.drawable.icon_events, this);

        mainMenuListAdapter.add(R.string.menu_btn_rate_us,
                getString(R.string.menu_btn_rate_us), R.drawable.menu_two, this);

        mainMenuListAdapter.add(R.string.menu_btn_extra_info,
                getString(R.string.menu_btn_extra_info), R.drawable.menu_four, this);

        mainMenuListAdapter.add(R.string.menu_btn_city_guide,
                getString(R.string.menu_btn_city_guide), R.drawable.menu_six, this);

        mainMenuListAdapter.add(R.string.menu_btn_feedback,
                getString(R.string.menu_btn_feedback), R.drawable.icon_app_feedback, this);

        mainMenuListAdapter.add(R.string.menu_btn_share,
                getString(R.string.menu_btn_share), R.drawable.icon_share, this);

        mainMenuListAdapter.add(R.string.menu_btn_about_us,
                getString(R.string.menu_btn_about_us), R.drawable.icon_about_us, this);

        mainMenuListAdapter.add(R.string.menu_btn_getting_here,
                getString(R.string.menu_btn_getting_here), R.drawable.icon_getting_here, this);

        // Logout is added last; isMenuItemVisible shows it only when its flag is on.
        mainMenuListAdapter.add(R.string.menu_btn_logout,
                getString(R.string.menu_btn_logout), R.drawable.icon_logout, this);

    }

    @Override
    public boolean isMenuItemVisible(int itemStringId) {

        // Returns false only when the fragment is not added and has no cached activity; otherwise
        // it goes on to read featureSet.
        if(!isAdded() && mActivity == null) {
            return false;
        }

        // Rows not listed below default to visible. Once the sign-in row has been added it is
        // always shown; its presence was already decided in createMenuAdapter.
        boolean visible = true;

        if (itemStringId == R.string.menu_btn_tour) {
            visible = featureSet.isTourMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_call) {
            visible = featureSet.isCallMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_logout) {
            visible = featureSet.isLogoutMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_office) {
            visible = featureSet.isOfficeMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_chat) {
            visible = featureSet.isChatMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_explore) {
            visible = featureSet.isExploreMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_events) {
            visible = featureSet.isEventsMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_share) {
            visible = featureSet.isShareMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_feedback) {
            visible = featureSet.isFeedbackMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_join_support) {
            visible = featureSet.isJoinAndSupportMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_about_us) {
            visible = featureSet.isAboutUsMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_download) {
            visible = featureSet.isDownloadMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_donate_now) {
            visible = featureSet.isDonateNowMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_getting_here) {
            visible = featureSet.isGettingHereMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_map) {
            visible = featureSet.isMapMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_city_guide) {
            visible = featureSet.isCityGuideMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_extra_info) {
            visible = featureSet.isExtraInfoMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_decide_tour) {
            visible = featureSet.isDecideTourMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_restaurants) {
            visible = featureSet.isRestaurantsMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_resources_for_disabled) {
            visible = featureSet.isDisabledResourcesMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_resources_for_seniors) {
            visible = featureSet.isSeniorResourcesMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_rate_us) {
            visible = featureSet.isRateUsMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_boston_tours) {
            // Every city tour link shares this one flag. Example: if isTourReferenceMenuEnabled is
            // false, all eleven tour link rows are hidden together.
            visible = featureSet.isTourReferenceMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_newport_tours) {
            visible = featureSet.isTourReferenceMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_new_york_tours) {
            visible = featureSet.isTourReferenceMenuEnabled();
        }else if(itemStringId == R.string.menu_btn_california_tours){
            visible = featureSet.isTourReferenceMenuEnabled();
        }else if(itemStringId == R.string.menu_btn_cancun_tours){
            visible = featureSet.isTourReferenceMenuEnabled();
        }else if(itemStringId == R.string.menu_btn_malaysia_tours){
            visible = featureSet.isTourReferenceMenuEnabled();
        }else if(itemStringId == R.string.menu_btn_singapore_tours){
            visible = featureSet.isTourReferenceMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_tours) {
            visible = featureSet.isTourReferenceMenuEnabled();
        }  else if (itemStringId == R.string.menu_btn_israel_tours) {
            visible = featureSet.isTourReferenceMenuEnabled();
        }  else if (itemStringId == R.string.menu_btn_chicago_tours) {
            visible = featureSet.isTourReferenceMenuEnabled();
        }else if(itemStringId == R.string.menu_btn_bangkok_tours){
            visible = featureSet.isTourReferenceMenuEnabled();
        }
        else if (itemStringId == R.string.menu_btn_newport_one) {
            // Each of the eight numbered rows reads the same flag, so they cannot be shown one by
            // one.
            visible = featureSet.isNewportMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_newport_two) {
            visible = featureSet.isNewportMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_newport_three) {
            visible = featureSet.isNewportMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_newport_four) {
            visible = featureSet.isNewportMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_newport_five) {
            visible = featureSet.isNewportMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_newport_six) {
            visible = featureSet.isNewportMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_newport_seven) {
            visible = featureSet.isNewportMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_newport_eight) {
            visible = featureSet.isNewportMenuEnabled();
        } else if (itemStringId == R.string.menu_btn_sign_in) {
        }
        // With a flag unset in the configuration, the row's visibility is whatever the
        // configuration's getter returns.
        return visible;
    }

    /**
     * goToMenuAction from action menu order.
     *
     * @param index the index of menu
     */
    private void goToMenuAction(int index) {

        // Maps a row's menu order (MENU_ORDER_MENU_*) onto one of seven URL resources.
        FileLog.d(TAG, "goToMenuAction for menuOrder" + index);
        // An index outside 0 to 6 leaves url null, and the check below then opens nothing.
        String url = null;
        switch (index) {
            case MENU_ORDER_MENU_ONE:
                url = getResources().getString(R.string.main_menu_one_web_url);
                break;
            case MENU_ORDER_MENU_TWO:
                url = getResources().getString(R.string.main_menu_two_web_url);
                break;
            case MENU_ORDER_MENU_THREE:
                url = getResources().getString(R.string.main_menu_three_web_url);
                break;
            case MENU_ORDER_MENU_FOUR:
                url = getResources().getString(R.string.main_menu_four_web_url);
                break;
            case MENU_ORDER_MENU_FIVE:
                url = getResources().getString(R.string.main_menu_five_web_url);
                break;
            case MENU_ORDER_MENU_SIX:
                url = getResources().getString(R.string.main_menu_six_web_url);
                break;
            case MENU_ORDER_MENU_SEVEN:
                url = getResources().getString(R.string.main_menu_seven_web_url);
                break;
            default:
                break;

        }
        // An empty or null URL opens nothing.
        if (!TextUtils.isEmpty(url)) {
            final Uri launchUri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, launchUri));
        }

    }

    /**
     * goToMenuLink from action menu.
     *
     * @param url the url to link.
     */
    private void goToMenuLink(String url) {
        // An empty or null URL is ignored, so a link row whose resource is blank does nothing.
        if (!TextUtils.isEmpty(url)) {
            final Uri launchUri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, launchUri));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Serves only the logout dialog. The negative button does nothing beyond logging, and the
        // dialog closes itself.
        FileLog.d(TAG, "onClick called for dialog for button " + which);
        if (DialogInterface.BUTTON_POSITIVE == which) {
            FileLog.d(TAG, "onClick positive dialog button do logout");
            doLogout();
        } else if (DialogInterface.BUTTON_NEGATIVE == which) {
            FileLog.d(TAG, "onClick negative dialog button cancel logout remain on the same screen");
        }
    }

    private void doLogout() {
        FileLog.d(TAG, "do logout");
        // With AWS authentication, the stored users and tours are deleted through the models.
        // Otherwise the stored password state and the user data are cleared from preferences.
        if (getResources().getBoolean(R.bool.enable_aws_authentication) && mActivity != null) {
            new UserModel(mActivity.getApplication()).deleteUsers();
            new TourModel(mActivity.getApplication()).deleteAllTours();
        } else {
            clearUserAuthentication();
        }
        // Content storage is deleted in both cases, before the auth screen starts.
        assetManagerUtil.deleteFile(SmartMansion.getContentStoragePath());

        // The auth screen is started before finishAffinity so that it is already on the way when
        // every activity of this task closes.
        goToAuthScreen();

        // Calls finishAffinity on the activity directly on Jelly Bean and later, and through
        // ActivityCompat on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mActivity.finishAffinity();
        } else {
            ActivityCompat.finishAffinity(mActivity);
        }
    }

    private void goToAuthScreen() {
        FileLog.d(TAG, "goToAuthScreen ");
        Intent intent = new Intent(mActivity, AuthActivity.class);
        startActivity(intent);
    }

    /**
     * delete tour data and password for logout from shared preference
     */
    protected void clearUserAuthentication() {
        FileLog.d(TAG, "delete tour data obtained for valid password is ");
        // Does nothing when the preferences manager was not injected. Otherwise it marks the
        // password as not entered, clears the user object and then removes the tour data.
        if (null != sharedPreferencesManager) {
            sharedPreferencesManager.putBoolean("valid_password_already_entered_", false);
            ((SmartMansionApplication) mActivity.getApplication()).getSmartMansionApp().getUser().clearUser();
            // remove tour data
            sharedPreferencesManager.putString("tour_data", null);
            // Runs after the individual writes; commit then persists the result.
            sharedPreferencesManager.clear();
            sharedPreferencesManager.commit();
        }
    }

    /**
     * to make a call to specified number
     *
     * @param number - number to call
     */
    private void makeCallToNumber(String number) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves the call to the user,
        // so the app needs no call permission.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        mActivity.startActivity(intent);
    }

    // gets the offices url from resources and opens it.
    private void goToEagleRiderOfficesWeb() {
        // Opens the offices URL resource with no network check.
        final String officesUrl = getResources().getString(R.string.url_menu_eagle_rider_offices);
        FileLog.d(TAG, "goToEagleRiderOfficesWeb -" + officesUrl);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(officesUrl)));
    }

    /**
     * Builds the dialog on the UI thread. Its three callbacks lead to rating the app, to the
     * feedback email or to nothing.
     */
    private void showAppRatingDialog() {
        if (null == mActivity) {
            return;
        }
        mActivity.runOnUiThread(() -> {
            DialogFragment rateDialog = RatingDialogs.createRatingDialog(mActivity, new RatingDialogs.RatingCallback() {
                @Override
                public void rateApplication() {
                    appRating.rateUsNow();
                }

                @Override
                public void provideFeedback() {
                    goToAppFeedback();
                }

                @Override
                public void noThanks() {
                    FileLog.d(TAG, "No Thanks button clicked , do not go to rating or feedback");
                }
            });

            try {
                // Shows the dialog only while the host is not finishing and is a FragmentActivity;
                // any exception from showing it is logged rather than thrown.
                if (!mActivity.isFinishing()) {
                    // check for fragment activity, hide rating dialog otherwise.
                    if (mActivity instanceof FragmentActivity) {
                        rateDialog.show(((FragmentActivity) mActivity).getSupportFragmentManager(), "rating_dialog");
                    }
                }
            } catch (Exception e) {
                FileLog.e(TAG, "Unable to show dialog in tripped()", e);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 8888 is the code passed when the registration screen is displayed; rebuilding lets the
        // sign-in row show the new user state.
        if (requestCode == 8888) {
            updateAndRefreshSideMenu();
        }
    }

    @Override
    public boolean isMenuItemEnabled(int itemId) {
        // Every row is enabled; which rows appear is decided only by isMenuItemVisible.
        return true;
    }

}
