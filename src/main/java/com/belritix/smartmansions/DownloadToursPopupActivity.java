/*
 * Lists the downloadable tours or rides for one mansion or user, opens downloaded content behind
 * an optional password prompt, and prepares local content when the activity starts. The
 * enable_ride_feature resource fixes the mode: onCreate fills either the ride map from the user or
 * the tour map from the mansion, and every lookup method reads only the map for that mode. When
 * content is embedded, onCreate checks runtime permissions and, once they are granted, copies and
 * unzips the tours through TourUnzipManager, which reports back through the initialization
 * callbacks. Otherwise an app version increase wipes the content storage folder after a short
 * delay. Stored preferences carry the last seen version code, the upgrade flag and the per-topic
 * password state between launches.
 */
package com.belritix.smartmansions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.app.TourUnzipManager;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.tools.DownloadToursListAdapter;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.DownloadTourListItem;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IconResourceHelper;
import com.belritix.smartmansions.utils.NetworkUtils;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.SpanTokenHelper;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen that is also its own click, list-item, unzip-progress and dialog-cancel listener, so the
 * list adapter and TourUnzipManager call back into this instance.
 */
public class DownloadToursPopupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TourUnzipManager.TourInitializationListener, DialogInterface.OnCancelListener {

    private static final String TAG = "DownloadTourView";
    private TextView mSelectLanguage;
    private ListView mMansionsList;
    private DownloadToursListAdapter mListAdapter;
    private Button mCancelButton;
    private TextView mBackButton;
    private ImageButton mMenuButton;
    private AssetManagerUtil assetManagerUtil;
    private IconResourceHelper mIconResourceHelper;
    /**
     * Passed to the list adapter together with the position below so the adapter can start a
     * download by itself; both come from launch extras.
     */
    private boolean mStartAutodownload = false;
    private int mStartAutodownloadPosition = 0;
    private Activity mContext;
    private DialogFactory mDialogFactory;
    /**
     * Stays empty unless the launch intent carried a mansion id; a null extra leaves it null,
     * which in tour mode makes onCreate finish with RESULT_CANCELED.
     */
    private String mMansionId = "";
    /**
     * Only one of these two maps is filled, chosen by enable_ride_feature, so the other stays null
     * for the whole life of the activity.
     */
    private Map<String, TRide> mRideMap;
    private Map<String, TTour> mTourMap;
    private TMansion mMansion;
    /**
     * Backed by the "smartmansionsprefsfile" store and created in onCreate before any preference
     * read, so the password, upgrade and version helpers only work after that point.
     */
    protected SharedPreferencesManager mSharedPreferencesManager = null;

    /**
     * Starts the screen from any Context without expecting a result; FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start it.
     */
    public  static void  launchPopup(Context context) {
        FileLog.d(TAG, "launchPopup");
        Intent intent = new Intent(context, DownloadToursPopupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public  static void  launchPopup(Activity context, int requestCode, String mansionId) {
        FileLog.d(TAG, "launchPopup for result");
        Intent intent = new Intent(context, DownloadToursPopupActivity.class);

        // Any negative request code is raised to 0, so -1 becomes 0 and the caller still gets
        // onActivityResult, which a negative code would turn off.
        requestCode =  (requestCode >= 0 )?requestCode:0;
        intent.putExtra("extra_mansion_id", mansionId);
        context.startActivityForResult(intent,requestCode);
    }

    /**
     * Same as the overload above, but also asks the adapter to start downloading the item at
     * autodownloadPosition straight away.
     */
    public  static void  launchPopup(Activity context, int requestCode, boolean startAutodownload, int autodownloadPosition, String mansionId) {
        FileLog.d(TAG, "launchPopup for result");
        Intent intent = new Intent(context, DownloadToursPopupActivity.class);

        requestCode =  (requestCode >= 0 )?requestCode:0;
        intent.putExtra("extra_start_autodownload", startAutodownload);
        intent.putExtra("extra_start_autodownload_position", autodownloadPosition);
        intent.putExtra("extra_mansion_id", mansionId);
        context.startActivityForResult(intent,requestCode);
    }
    public DownloadToursPopupActivity() {
        super(R.string.app_name);
    }

    /**
     * Collects which of the storage and the two location permissions are still missing, then
     * either asks for them or, when all are held, starts the copy-and-unzip task. The task only
     * runs if the upgrade flag is set or the version check reports an update. If all three are
     * granted and neither condition holds, nothing happens.
     */
    private void checkAndDisplayPermissionDialog() {
        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if(!permissionList.isEmpty()) {
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            // The feature configuration decides whether an explanation dialog comes before the
            // system prompt; both paths use request code 105, which onRequestPermissionsResult
            // handles.
            if(mFeatureConfiguration.shouldShowPermissionExplanationDialog()) {
                showPermissionNeedDialog(permissions);
            } else {
                ActivityCompat.requestPermissions(mContext, permissions, 105);
            }
        }
        else if( getAppUpgradePrefs() || isAppUpdated()){
            startTourCopyAndUnzipTask();
        }
    }

    /**
     * Shows a custom explanation dialog with Allow and Deny buttons. Allow closes it and fires the
     * system permission request with code 105. Deny only closes it, so no request is made until
     * this check runs again.
     */
    private void showPermissionNeedDialog(final String[] permissions) {

        ViewGroup body = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.permissions_dialog, null);
        Button denyButton = (Button) body.findViewById(R.id.button_deny);
        Button allowButton = (Button) body.findViewById(R.id.button_allow);
        TextView permissionGuide = (TextView) body.findViewById(R.id.permission_message_text);

        if (permissionGuide != null) {
            TypefaceUtils.setTypeFace(permissionGuide, Typeface.NORMAL);
            makePrivacyPolicyClickable(permissionGuide);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(body);
        final Dialog permissionAlert = builder.create();

        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionAlert.dismiss();
                ActivityCompat.requestPermissions(mContext, permissions, 105);
            }
        });

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionAlert.dismiss();
            }
        });

        permissionAlert.show();

    }

    /**
     * Fills the guide text with the permission message formatted with the app name, and hands the
     * "##" token and three spans (link colour, underline, click) to SpanTokenHelper so the marked
     * part links to the privacy page. LinkMovementMethod is what lets the ClickableSpan receive
     * taps in a TextView.
     */
    private void makePrivacyPolicyClickable(TextView permissionGuide) {
        String appName = getString(R.string.app_name);
        String message = getString(R.string.permission_message, appName);
        SpanTokenHelper spanTokenHelper = new SpanTokenHelper();
        permissionGuide.setText(spanTokenHelper.setSpanBetweenTokens(message, "##",
                new ForegroundColorSpan(getResources().getColor(R.color.text_link)), new UnderlineSpan(),
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        launchPrivacyPolicyWeb();
                    }
                }));
        permissionGuide.setGravity(Gravity.CENTER);
        permissionGuide.setMovementMethod(LinkMovementMethod.getInstance());
        permissionGuide.setVisibility(View.VISIBLE);
    }

    /**
     * Launch privacy policy
     */
    public void launchPrivacyPolicyWeb() {
        // The URL comes from a string resource and is opened through an ACTION_VIEW intent, so any
        // installed handler for that URI can show it.
        String url = getResources().getString(R.string.privacy_web_url);
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(webIntent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        mContext = this;
        mDialogFactory = new DialogFactory();
        // Window features must be requested before setContentView, or the framework throws, so
        // this order has to be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_download_tours);

        // Keeps the screen on while this activity is visible, so a long download or unzip is not
        // cut short by the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mSharedPreferencesManager = new SharedPreferencesManager(getApplicationContext(),
                "smartmantionsprefsfile");

        // Hook for subclasses, called after preferences exist but before the launch extras are
        // read.
        handleActivityCreation();

        // Extras are read only when some exist; otherwise the defaults set on the fields stay (no
        // auto download, position 0, empty mansion id).
        if(getIntent().getExtras() != null) {
            mStartAutodownload = getIntent().getBooleanExtra("extra_start_autodownload",false);
            mStartAutodownloadPosition = getIntent().getIntExtra("extra_start_autodownload_position",0);
            mMansionId = getIntent().getStringExtra("extra_mansion_id");
        }

        // In tour mode a missing or unknown mansion id ends the screen with RESULT_CANCELED, and
        // in ride mode a missing user does the same. The return is needed so the rest of setup
        // never runs with null maps.
        if(!getResources().getBoolean(R.bool.enable_ride_feature)) {
            mMansion = (mMansionId == null) ? null : ((SmartMansionApplication) getApplication()).getSmartMansionApp().getMansion(mMansionId);
            if (mMansion == null) {
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
            mTourMap = mMansion.getTourMap();
        }
        else{
            TUser user = ((SmartMansionApplication)getApplication()).getSmartMansionApp().getUser();
            if (user == null) {
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
            mRideMap = user.getTourMap();
        }

        assetManagerUtil = new AssetManagerUtil(getApplicationContext());

        mIconResourceHelper = new IconResourceHelper(getResources(),getPackageName());

        mMansionsList = (ListView)findViewById(R.id.mantions_list);
        mMansionsList.setOnItemClickListener(this);

        // The adapter gets its items from getListData, which needs the map and assetManagerUtil
        // above, so those must be set first.
        mListAdapter = new DownloadToursListAdapter(this,R.layout.download_content_list_item,getListData(), mStartAutodownload, mStartAutodownloadPosition);

        mMansionsList.setAdapter(mListAdapter);

        mSelectLanguage = (TextView)findViewById(R.id.text_language);
        TypefaceUtils.setTypeFace(mSelectLanguage, Typeface.NORMAL);

        /*If there is only one language, load it as the default from xml, else open language selection for user input*/
        String[] languageList = getResources().getStringArray(R.array.select_language_list);
        // With exactly one configured language the label is filled and stays inert, because no
        // click listener is attached. With two or more, tapping it opens the language picker,
        // whose reply arrives under request code 100.
        if(languageList.length==1){
            String language = languageList[0];
            if (language != null) {
                mSelectLanguage.setText(language);
            }
        }else{
            mSelectLanguage.setOnClickListener(this);
        }

        mCancelButton = (Button)findViewById(R.id.download_tours_cancel);
        mCancelButton.setOnClickListener(this);

        mBackButton = (TextView) findViewById(R.id.back_button);
        // The back control is blanked and gets no listener here, so the back_button branch in
        // onClick only runs if something else registers this activity on it.
        mBackButton.setText(null);

        mMenuButton = (ImageButton)findViewById(R.id.action_bar_menu_button);
        mMenuButton.setOnClickListener(this);

        TextView headerText = (TextView)findViewById(R.id.text_download_header);
        TypefaceUtils.setTypeFace(headerText, Typeface.BOLD);
        if(mMansion != null)
            headerText.setText(mMansion.getName());
        else
            headerText.setText(getResources().getString(R.string.download_header_text));
        TypefaceUtils.setTypeFace((TextView)findViewById(R.id.text_select_language), Typeface.BOLD);

        initializeBaseView();

        // The sliding menu's behind view is set before the menu fragment is committed into its
        // menu_frame container.
        setBehindContentView(R.layout.menu_frame);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame,
                        new MainMenuFragment(), "mainMenuFragment").commit();

        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        // Embedded content goes through the permission check, which may unzip the bundled tours.
        // In other builds, a detected version increase shows the progress dialog and schedules the
        // content wipe 500 ms later through mHandler. isAppUpdated also stores the current version
        // code, so this wipe happens once per upgrade.
        if(mFeatureConfiguration != null && mFeatureConfiguration.isAppContentEmbedded()) {
            /*
             *  start permission handling
             */
            checkAndDisplayPermissionDialog();
            /*
             *  end permission handling
             */
        }
        /*
         *  handling of the updated application: wipe old content
         */
        else if( isAppUpdated()) {
            showProgress(true);
            mHandler.postDelayed(deleteData, 500);
        }
    }

    @Override
    protected void  onResume() {
        super.onResume();
        ((SmartMansionApplication)getApplication()).getInstrumentation().visitScreen(TAG);
    }

    @Override
    public void onClick(View view) {

        // Routes taps by view id: menu toggles the sliding menu, Cancel stops the current
        // download, and the language label opens the picker.
        int id = view.getId();
        FileLog.d(TAG, "onClick : " + id);
        if (id == R.id.action_bar_menu_button)
            getSlidingMenu().toggle();
        else if (id == R.id.download_tours_cancel) {
            setResult(Activity.RESULT_CANCELED);
            onCancelPressed();
        } else if(id == R.id.back_button) {
            onBackPressed();
        } else if( id == R.id.text_language) {
            startSelectLanguageActivity();
        }
    }

    /**
     * Logs the cancel tap and, when the adapter reports a running download, asks it to stop the
     * item at its current downloading position.
     */
    public void onCancelPressed() {
        sendClickEventTracking("Download Cancel", TAG);

        if (mListAdapter.isDownloadInProgress()) {
            if(mListAdapter != null) {
                mListAdapter.stopDownloadFile(mListAdapter.getDownloadingPosition());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_CANCELED before super.onBackPressed, so the caller sees a cancel; after that
        // any running download is stopped.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
        onCancelPressed();
        finish();
    }

    protected void handleActivityCreation() {
        // by default do nothing
    }

    /**
     * Records a download as running, with its list position, when the adapter has one in progress
     * or the stored flag already says so. Once the flag is true it is written again on each call,
     * with the current downloading position.
     */
    protected void handleActivityBackPress() {
        // save download data
        if(mSharedPreferencesManager != null ) {
            if ((mListAdapter != null) &&
                    (mSharedPreferencesManager.getBoolean("download_running_status",
                            false) || mListAdapter.isDownloadInProgress())) {
                mSharedPreferencesManager.putBoolean("download_running_status", true);
                mSharedPreferencesManager.putInt("download_running_position", mListAdapter.getDownloadingPosition());
                mSharedPreferencesManager.commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 is the language picker, 101 is the delete confirmation popup and
        // START_TOUR_REQUEST_CODE is the tour screen started by goToTour.
        switch (requestCode)
        {
            case 100:
                    if(resultCode==RESULT_OK){
                        String selectedlanguage = data.getStringExtra("selectedlanguageextra");
                        if ( selectedlanguage != null) {
                            mSelectLanguage.setText(selectedlanguage);
                        }
                    }
                    break;
            // The delete popup returns the content identifier as "extratextparams" and the list
            // position as "extraintparams", which deleteContent uses to remove files and refresh
            // that row.
            case 101:
                if(resultCode==RESULT_OK && data != null){
                    Bundle bundle = data.getExtras();
                    if(bundle != null) {
                        int extraIntParams = bundle.getInt("extraintparams");
                        String extraTextParams = bundle.getString("extratextparams");

                        if (extraTextParams != null) {
                            deleteContent(extraTextParams, extraIntParams);
                        }
                    }
                }
                break;
            // A successful tour return either switches to the paired route or closes this screen.
            // Any other result code leaves this list open.
            case DownloadTourActivity.START_TOUR_REQUEST_CODE:
                if(resultCode==RESULT_OK) {
                    boolean isSwitchTourCommand = false;
                    if(data != null) {
                        isSwitchTourCommand = data.getBooleanExtra("extra_tour_switch_command", false);
                    }
                    if(isSwitchTourCommand) {
                        String switchTourName = data.getStringExtra("extra_mansion_tour_name");
                        switchTour(switchTourName);
                    }
                    else{
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one row per ride or per tour. Tours of type "demo" (any case) are left out, and each
     * row records whether its content path exists on storage. Ride rows all use the English
     * language icon, while tour rows look up their drawable from the tour's icon name.
     */
    private ArrayList<DownloadTourListItem> getListData() {

        ArrayList<DownloadTourListItem> list = new ArrayList<DownloadTourListItem>();
        boolean fileExists;

        if(getResources().getBoolean(R.bool.enable_ride_feature)) {
            for (TRide ride : mRideMap.values()) {
                fileExists = assetManagerUtil.exists(ride.getContentPath());
                list.add(new DownloadTourListItem(R.drawable.language_english, ride.getName(), ride.getName(), fileExists, false, false, false));
            }
        } else{
            for (TTour tour : mTourMap.values()) {
                if(!("demo".equalsIgnoreCase(tour.getTourType()))) {
                    fileExists = assetManagerUtil.exists(tour.getContentPath());
                    list.add(new DownloadTourListItem(mIconResourceHelper.getDrawableIdentifier(tour.getIcon()), tour.getName(), tour.getDisplayName(), fileExists, false, false, false));
                }
            }

        }
        return list;
    }

    private void startSelectLanguageActivity() {
        sendClickEventTracking(TAG, "Select Language");
        SelectLanguagePopupActivity.launchPopup(this, 100);
    }

    /**
     * Only logs, so tapping a row itself does nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FileLog.d(TAG, "onItemClick called ");

    }

    /**
     * Asks for delete confirmation only while a network connection is present; without one it
     * shows the network popup instead. The popup result comes back under request code 101 with the
     * content path and adapter position.
     */
    public void showDeleteConfirmationPopup(String tourName, String contentPath, int adapterPosition) {
        FileLog.d(TAG, "showComingUpPopup ");

        if( NetworkUtils.checkNetworkConnection(mContext)) {
            PopupActivity.launchPopup(this, getString(R.string.popup_delete_tour_tittle_text, tourName), true, R.string.popup_delete_tour_message_text, R.string.popup_button_ok, R.string.popup_cancel, true, contentPath, 101, adapterPosition);
        } else {
            NetworkUtils.showNetworkPopup(mContext);
        }
    }

    @Override
    public boolean sendEventTracking(String category, String action) {
        return ((SmartMansionApplication) getApplicationContext()).getInstrumentation().event(category,action);
    }

    @Override
    public boolean sendClickEventTracking(String category, String action) {
        return ((SmartMansionApplication) getApplicationContext()).getInstrumentation().buttonClick(category,action);
    }

    /**
     * Opens the just-downloaded topic and marks the result OK, so the caller learns that content
     * is now on the device.
     */
    public void downloadComplete(String contentPath) {
        goToTour(contentPath);
        setResult(Activity.RESULT_OK);
    }

    public void toggleDownloadCancel(int visibility) {
        mCancelButton.setVisibility(visibility);
    }

    /**
     * Returns false when the topic has no known content path (unknown id, or an empty or absent
     * map); otherwise it reports whether that path exists through assetManagerUtil.
     */
    public boolean isContentAvailable(String topicId) {
        String contentPath = getContentPath(topicId);
        FileLog.d(TAG, "isContentAvailable called for path "+contentPath);

        if (TextUtils.isEmpty(contentPath)) {
            return  false;
        }
        boolean result = assetManagerUtil.exists(contentPath);
        FileLog.d(TAG, "isContentAvailable returns "+result);
        return result;
    }

    /**
     * Looks up the topic's content path in the map for the current mode. It returns null when the
     * map is null or empty or lacks the key. The three lookups below follow the same pattern.
     */
    public String getContentPath(String topicId) {

        String contentPath = null;
        if(getResources().getBoolean(R.bool.enable_ride_feature)) {
            if (mRideMap != null && !mRideMap.isEmpty() && mRideMap.containsKey(topicId)) {
                contentPath = mRideMap.get(topicId).getContentPath();
            }
        } else{
            if (mTourMap != null && !mTourMap.isEmpty() && mTourMap.containsKey(topicId)) {
                contentPath = mTourMap.get(topicId).getContentPath();
            }
        }
        return  contentPath;
    }

    public String getDownloadPath(String topicId) {

        String downloadPath = null;
        if(getResources().getBoolean(R.bool.enable_ride_feature)) {
            if (mRideMap != null && !mRideMap.isEmpty() && mRideMap.containsKey(topicId)) {
                downloadPath = mRideMap.get(topicId).getDownloadPath();
            }
        } else{
            if (mTourMap != null && !mTourMap.isEmpty() && mTourMap.containsKey(topicId)) {
                downloadPath = mTourMap.get(topicId).getDownloadPath();
            }
        }
        return  downloadPath;
    }

    public String getTourName(String topicId) {

        String tourName = null;
        if(getResources().getBoolean(R.bool.enable_ride_feature)) {
            if (mRideMap != null && !mRideMap.isEmpty() && mRideMap.containsKey(topicId)) {
                tourName = mRideMap.get(topicId).getName();
            }
        } else{
            if (mTourMap != null && !mTourMap.isEmpty() && mTourMap.containsKey(topicId)) {
                tourName = mTourMap.get(topicId).getName();
            }
        }
        return  tourName;
    }

    /**
     * Rides have no mansion, so ride mode always returns an empty string. Tour mode returns null
     * for an unknown topic.
     */
    public String getMansionId(String topicId) {
        if(getResources().getBoolean(R.bool.enable_ride_feature)) {
            return "";
        }
        else {
            String mansionId = null;
            if (mTourMap != null && !mTourMap.isEmpty() && mTourMap.containsKey(topicId)) {
                mansionId = mTourMap.get(topicId).getMansionId();
            }
            return mansionId;
        }
    }

    /**
     * Starts TourActivity for a result under START_TOUR_REQUEST_CODE, so its return is handled in
     * onActivityResult, where it can close this screen or switch routes.
     */
    private void goToTour(String tourName, String mansionId, boolean autoplayAudio) {
        Intent intent = new Intent(mContext, TourActivity.class);
        intent.putExtra("extra_mansion_id",mansionId);
        intent.putExtra("extra_mansion_tour_name",tourName);
        intent.putExtra("extra_autoplay_audio", autoplayAudio);
        startActivityForResult(intent, DownloadTourActivity.START_TOUR_REQUEST_CODE);
    }

    /**
     * Opens a topic only if its content is on storage. A non-empty password that has not yet been
     * accepted for this topic brings up the password dialog. An empty password, or one accepted
     * earlier, opens the tour directly. Missing content brings up the download notice instead.
     */
    public void goToTour(String topicId) {

        if (isContentAvailable(topicId)) {
            String tourPassword = getTourPassword(topicId);
            // ask for the password only until a valid one has been entered once
            if (!TextUtils.isEmpty(tourPassword) && !getTourPasswordEntryPreference(topicId)) {
                authenticateUserWithPassword(topicId, tourPassword);
            } else {
                handlePasswordEntry(true, topicId);
            }
        } else {
            showDownloadTourDialog();
        }
    }

    /**
     * Returns the same customer_password string resource for every topic, so all topics share one
     * password, and an empty resource turns the prompt off.
     */
    public String getTourPassword(String tourName){

        return mContext.getResources().getString(R.string.customer_password);
    }

    /**
     * Builds the password dialog for one topic. OK is enabled only once at least four characters
     * are typed, and the entry is compared with the expected password ignoring case, so "abcd"
     * matches "ABCD". A wrong entry keeps the dialog open and shows the error text. A right one
     * opens the tour and closes the dialog.
     */
    public void authenticateUserWithPassword(final String topicId, final String password) {
        FileLog.d(TAG, "DownloadTourViewauthenticateUserWithPassword called ");

        ViewGroup body = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.password_entry_dialog, null);
        Button cancelButton = (Button)body.findViewById(R.id.enter_password_cancel);
        final Button okButton = (Button)body.findViewById(R.id.enter_password_ok);
        final EditText passwordEditText = (EditText)body.findViewById(R.id.passwordEdit);
        final TextView wrongPasswordText = (TextView)body.findViewById(R.id.wrong_password_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(body);

        final Dialog passwordEntryAlert = builder.create();
        passwordEntryAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        okButton.setEnabled(false);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideSoftKeyboard(view);

                boolean isValidPassword = ((passwordEditText != null) && (passwordEditText.getText() != null) &&
                        passwordEditText.getText().toString().equalsIgnoreCase(password));

                // check if password typed matches with the tour's customer/ride password
                // if valid play mansion tour
                if(isValidPassword) {
                    handlePasswordEntry(true, topicId);
                    passwordEntryAlert.dismiss();
                }
                else {
                    handlePasswordEntry(false, topicId);
                    if( wrongPasswordText != null ) {
                        wrongPasswordText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard(view);
                passwordEntryAlert.dismiss();
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if((charSequence != null ) && (charSequence.toString().length() >= 4)) {
                    okButton.setEnabled(true);
                }
                else {
                    okButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // On API level 20 and below the dialog window gets a transparent background.
        if (Build.VERSION.SDK_INT <= 20 && passwordEntryAlert.getWindow() != null) {
            passwordEntryAlert.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));
        }

        passwordEntryAlert.show();
    }

    /**
     * Stores whether a valid password was entered, under "valid_password_already_entered_" plus
     * the topic id, so topic "Route_1" uses key "valid_password_already_entered_Route_1".
     */
    protected void setTourPasswordEntryPreference(boolean passwordEntered, String tourName) {
        String passwordPreference = "valid_password_already_entered".concat("_").concat(tourName);
        if(mSharedPreferencesManager != null) {
            mSharedPreferencesManager.putBoolean(passwordPreference, passwordEntered);
            mSharedPreferencesManager.commit();
        }
    }

    /**
     * Reads the same per-topic key; false when no value is stored or preferences are not yet
     * created.
     */
    protected boolean getTourPasswordEntryPreference(String tourName) {
        boolean hasValidPassword = false;
        String passwordPreference = "valid_password_already_entered".concat("_").concat(tourName);
        if(mSharedPreferencesManager != null) {
            hasValidPassword = mSharedPreferencesManager.getBoolean(passwordPreference, false);
        }
        return hasValidPassword;
    }

    /**
     * The tourName parameter is really a topic id: it is resolved to the tour name and mansion id
     * before TourActivity starts. A false flag, or a topic with no resolvable name, does nothing
     * beyond logging, and the remembered password state is set only on success.
     */
    protected void handlePasswordEntry(boolean validPassword, String tourName) {
        Log.d(TAG, "handlePasswordEntry for "+tourName+" as valid "+validPassword);

        String tour = getTourName(tourName);
        if(validPassword && !TextUtils.isEmpty(tour) ) {
            setTourPasswordEntryPreference(true,tourName);
            String mansionId = getMansionId(tourName);
            goToTour(tour, mansionId, mFeatureConfiguration.isAutoPlayAudioEnabled());
        }
    }

    /**
     * Hides the keyboard using the window token of the given view, and does nothing for a null
     * view.
     */
    public void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /*
        Switches to the paired route of the other tour (Penang Hill <-> Kek Lok Si).
    */
    public void switchTour(String newTourName) {
        // Names are matched ignoring case, and any name outside the four listed routes, including
        // empty or null, does nothing.
        if(!TextUtils.isEmpty(newTourName)) {
            if(newTourName.equalsIgnoreCase("Route1_Penang_Hill")) {
                goToTour("Route_1_Kek_Lok_Si");
            }
            else if(newTourName.equalsIgnoreCase("Route_2_Penang_Hill")) {
                goToTour("Route_2_Kek_Lok_Si");
            }
            else if(newTourName.equalsIgnoreCase("Route_1_Kek_Lok_Si")) {
                goToTour("Route1_Penang_Hill");
            }
            else if(newTourName.equalsIgnoreCase("Route_2_Kek_Lok_Si")) {
                goToTour("Route_2_Penang_Hill");
            }
        }
    }

    /**
     * Plain notice with a single OK button, shown when a topic is opened before its content is
     * downloaded.
     */
    private void showDownloadTourDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.popup_download_title_text));
        builder.setMessage(getString(R.string.popup_download_message_text));

        builder.setPositiveButton(getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }
    /**
     * Created when the activity is constructed, so it posts to the main thread's looper, where the
     * deleteData runnable also runs.
     */
    private final Handler mHandler = new Handler();
    /**
     * Deletes the whole content storage path, then calls onTourInitialized so the progress dialog
     * closes and every row re-checks whether its content exists.
     */
    private final Runnable deleteData = new Runnable() {

        @Override
        public void run() {
            FileLog.d(TAG, "DownloadTourViewdeleteData.run()");
            boolean retValue  = assetManagerUtil.deleteFile(SmartMansion.getContentStoragePath());
            Log.d(TAG, "wipe app content finished with result "+retValue);
            onTourInitialized();
        }
    };

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 105 comes from the request made in this activity or a download in the adapter. Code
        // 106 comes from opening a tour in the adapter.
        if (requestCode == 105) {
            // For code 105, embedded builds continue with the copy-and-unzip task, while other
            // builds let the adapter open the tour it was about to open. Any denial shows the
            // denial toast.
            if (isAllPermissionsGranted(grantResults)) {
                if(mFeatureConfiguration.isAppContentEmbedded()) {
                    startTourCopyAndUnzipTask();
                }
                else{
                    mListAdapter.goToTour();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.permission_denial_message), Toast.LENGTH_LONG).show();
            }
        } else if(requestCode == 106) {
            if (isAllPermissionsGranted(grantResults)) {
                // the adapter opens the tour the user tapped
                mListAdapter.goToTour();
            } else {
                Toast.makeText(this, getResources().getString(R.string.permission_denial_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Starts from whether any results arrived, so an empty array, as when the request is
     * interrupted, counts as not granted. One denied entry is enough to return false.
     */
    private boolean isAllPermissionsGranted(final int[] grantResults) {
        boolean result = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Stores the current version code and clears the upgrade flag before unzipping, so the same
     * upgrade does not trigger a second unzip. Completion or failure arrives through the two
     * initialization callbacks below.
     */
    private void startTourCopyAndUnzipTask() {

        updateAppVersion();

        setAppUpgradePrefs(false);
        showProgress(true);
        new TourUnzipManager(getApplication(), this).copyAndUnzipTour();
    }

    private void showProgress(boolean showIt) {
        String message = getResources().getString(R.string.please_wait_tour_initialization);
        // Passes this activity as the cancel listener, so cancelling the progress dialog lands in
        // onCancel, which only logs.
        mDialogFactory.showProgressDialog(message, showIt, this, this);
    }
    @Override
    public void onTourInitializationFailed() {
        showProgress(false);
    }
    @Override
    public void onTourInitialized() {
        // Rebuilds the list from the maps because unzipping or wiping changes which content paths
        // exist. The refresh is skipped if the adapter is not yet created.
        showProgress(false);
        // Prepare tours data again
        if(mListAdapter != null) {
            mListAdapter.setListData(getListData());
            mListAdapter.refreshView();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Log.d(TAG, "DownloadTourViewonCancel called for progress dialog");
    }

    /**
     * Deletes only when the topic has a non-empty content path, then tells the adapter whether
     * deletion succeeded for that row position.
     */
    public void deleteContent(String topicId, int position) {
        String contentPath = getContentPath(topicId);
        if ( !TextUtils.isEmpty(contentPath)) {
            boolean result = assetManagerUtil.deleteFile(contentPath);
            if(mListAdapter != null) {
                mListAdapter.refreshView(result, position);
            }
        }
    }

    /**
     * Reports a pending upgrade only when the wipe_app_content_embedded_on_upgrade resource is
     * true and the stored "is_app_upgraded" flag is set. Otherwise it returns false.
     */
    protected boolean getAppUpgradePrefs() {
        boolean isAppUpgraded = false;
        Log.d(TAG, "getAppUpgradePrefs");

        if(getResources().getBoolean(R.bool.wipe_app_content_embedded_on_upgrade)) {
            if(mSharedPreferencesManager != null ) {
                isAppUpgraded  = mSharedPreferencesManager.getBoolean("is_app_upgraded", false);
            }
        }
        return isAppUpgraded;
    }

    protected void setAppUpgradePrefs(boolean updateStatus) {
        Log.d(TAG, "setAppUpgradePrefs");

        if(mSharedPreferencesManager != null) {
            mSharedPreferencesManager.putBoolean("is_app_upgraded", updateStatus);
            mSharedPreferencesManager.apply();
        }
    }

    /**
     * Reports an update when the stored previous version differs from the configured
     * last_version_code and is lower than the installed version code. With nothing stored, the
     * configured value is used, so the check is false. Example: stored 3, configured 5, installed
     * 7 gives true. Because updateAppVersion then stores 7, the next call compares 7 with 7 and
     * returns false.
     */
    protected boolean isAppUpdated() {

        boolean isAppUpdated  = false;
        Log.d(TAG,"isAppUpdated called");

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if(packageInfo != null) {
                int versionCode = packageInfo.versionCode;
                int versionCodeConfigured = getResources().getInteger(R.integer.last_version_code);
                Log.d(TAG, "Current app version code is" +versionCode+ " configured versionCode:"+versionCodeConfigured);
                int previousVersionCode = getPreviousAppVersionCode(versionCodeConfigured);

                if(previousVersionCode != versionCodeConfigured) {
                    if(versionCode > previousVersionCode) {
                        isAppUpdated = true;
                    }
                }

                updateAppVersion();

            }
        } catch (PackageManager.NameNotFoundException exception) {
            // A missing package record leaves the result false and skips storing the version.
            FileLog.e(TAG, "DownloadTourView"+ "onCreate" + Log.getStackTraceString(exception));
        }

        Log.d(TAG, "isAppUpdated return with "+isAppUpdated);
        return isAppUpdated;
    }

    /**
     * Returns the version code saved by updateAppVersion, or the given default when none is stored
     * or preferences are missing.
     */
    protected int getPreviousAppVersionCode(int defaultVersionCode) {
        Log.d(TAG, "getPreviousAppVersionCode");

        int versionCode = defaultVersionCode;
        if(mSharedPreferencesManager != null) {
            versionCode = mSharedPreferencesManager.getInt("previous_app_version", defaultVersionCode);
        }

        Log.d(TAG, "getPreviousAppVersionCode return "+versionCode);
        return versionCode;
    }

    /**
     * Saves the installed version code as "previous_app_version", which later isAppUpdated calls
     * compare against. Both isAppUpdated and the unzip task call it.
     */
    protected void updateAppVersion() {
        Log.d(TAG, "updateAppVersion");

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                mSharedPreferencesManager.putInt("previous_app_version", packageInfo.versionCode);
                mSharedPreferencesManager.apply();
                Log.d(TAG, "updateAppVersion with value "+mSharedPreferencesManager.getInt("previous_app_version", -1));
            }

        } catch (PackageManager.NameNotFoundException exception) {
            FileLog.e(TAG, "DownloadTourView" + "onCreate" + Log.getStackTraceString(exception));
        }
    }
}
