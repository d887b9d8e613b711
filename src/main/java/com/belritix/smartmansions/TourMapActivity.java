/*
 * Shows the rooms of one tour in a fragment container, switching between a map fragment and a room
 * list fragment with a toggle, plus a search bar and a near-me dialog. onCreate reads the tour
 * request from intent extras. A resource flag decides whether the room list, cross points and file
 * paths come from the user's ride or from the mansion's tour. onCreate then picks the current room
 * and installs the first fragment. The toggle listener and the extra button read fields that
 * onCreate fills, so those fields must be set before enableNavigationBar runs. Back and home
 * presses store a user opt-in flag in shared preferences before finishing, and home also returns a
 * cancel result with a flag to the caller.
 */
package com.belritix.smartmansions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.fragments.FloorMapViewFragment;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.fragments.TourListFragment;
import com.belritix.smartmansions.fragments.TourMapViewFragment;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Handles clicks on the back, extra and menu buttons itself; onClick dispatches by view id.
 */
public class TourMapActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "TourMapView";
    public static final String TAG_DEMO = "DemoFloorMapView";
    /**
     * Room at mRoomPosition in mRoomList. When it is null, onCreate finishes and neither
     * navigation bar path installs a fragment.
     */
    private TMansionRoom mCurrentRoom;
    /**
     * Set true whenever the list fragment is shown; other code reads and resets it through the
     * getter and setter below.
     */
    private boolean mIgnoreMapClick = false;
    private TextView mBackButton;
    private TextView mExtraButton;
    private String mMansionId;
    /**
     * Tour type from the intent; 1 makes onResume report the demo screen name instead of TAG.
     */
    private int mTourType = 0;
    private String mTourName;
    private TTour mTour;
    /**
     * Index into mRoomList from the SelectedRoom extra; the default -1 fails the range check in
     * onCreate and closes the activity.
     */
    private int mRoomPosition;
    /**
     * Fragment currently in the container, replaced on every map/list switch.
     */
    private Fragment mContent;
    private ImageButton mMenuButton;
    private String mFloorName;
    private ToggleButton mViewToggle;
    private ArrayList<TMansionRoom> mRoomList = null;
    private ArrayList<TCrossPoint> mCrossPoints = null;
    private String mKmlPath, mContentPath;
    private LinearLayout mNavigationBar;
    private SearchView mSearchView;
    /**
     * Receives submitted queries, and empty text when the field is cleared; stays null until
     * something registers it.
     */
    private SearchExecuted mSearchExecutedListener;
    /**
     * Decides which fragment opens first and which toggle state maps to which fragment; onCreate
     * forces it true when navigation mode is requested.
     */
    private boolean mOpenMapsFirst = false;
    /**
     * True only when the MapType extra equals google; it selects TourMapViewFragment over the
     * single floor map fragment.
     */
    private boolean isGoogleMap;
    /**
     * One-shot flag passed to the next list fragment and cleared right after that fragment is
     * created.
     */
    private boolean shouldShowMessage = false;
    private boolean shouldStartNavigationMode = false;
    private boolean turnByTurnNavigationEnabled = false;
    private TRide mRide;

    @Inject
    protected SharedPreferencesManager sharedPreferencesManager;

    /**
     * Callback for search text, receiving either a submitted query or an empty string when the
     * field is cleared.
     */
    public interface SearchExecuted {
        void onSearchExecuted(String query);
    }

    public TourMapActivity() {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((SmartMansionApplication) getApplicationContext()).applicationComponent.inject(this);
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tour_map);
        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.container);
        mainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Get tour details from intent
        mMansionId = getIntent().getStringExtra("extra_mansion_id");
        mTourType = getIntent().getIntExtra("TourType", 0);
        mTourName = getIntent().getStringExtra("extra_mansion_tour_name");
        mRoomPosition = getIntent().getIntExtra("SelectedRoom", -1);
        mFloorName = getIntent().getStringExtra("SelectedFloorName");
        mOpenMapsFirst = getIntent().getBooleanExtra("ShowMaps", false);
        shouldStartNavigationMode = getIntent().getBooleanExtra("ShowNavigation", false);
        turnByTurnNavigationEnabled = getIntent().getBooleanExtra("ShowTurnByTurnNavigation", false);
        String mapType = getIntent().getStringExtra("MapType");
        // Any other or missing MapType falls back to the floor map path.
        isGoogleMap = (!TextUtils.isEmpty(mapType) && TextUtils.equals(mapType, "google"));

        // Navigation mode needs the map fragment, so it also forces the map to open first.
        if(shouldStartNavigationMode){
            mOpenMapsFirst = true;
        }

        if(mFloorName != null){
            sendEventTracking(TAG, mFloorName);
        }
        // Load the proper tour
        if (TextUtils.isEmpty(mMansionId) && TextUtils.isEmpty(mTourName)) {
            mTour = null;
        }
        else {
            // The ride branch fills only mRide, so mTour stays null there and the map fragment
            // receives a null tour alongside the ride.
            if(getResources().getBoolean(R.bool.enable_ride_feature)) {
                mRide = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getUser().findTourByName(mTourName);
                if(mRide!=null) {
                    mRoomList = mRide.getRoomList();
                    mKmlPath = mRide.getKmlPath();
                    mContentPath = mRide.getContentPath();
                    mCrossPoints = mRide.getCrossPointList();
                }
            } else {
                mTour = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getMansion(mMansionId).findTourByName(mTourName);
                // If no tour matches the name, all tour data stays null and the room check below
                // finishes the activity.
                if (mTour != null) {
                    mRoomList = mTour.getRoomList();
                    mCrossPoints = mTour.getCrossPointList();
                    mKmlPath = mTour.getKmlFilePath();
                    mContentPath = mTour.getContentPath();
                }
            }
        }

        initializeBaseView();

        // Setup Search Bar
        mSearchView = findViewById(R.id.search);
        mSearchView.setVisibility(View.GONE);

        mNavigationBar = findViewById(R.id.floor_navigation_bar);
        mNavigationBar.setVisibility(View.VISIBLE);

        mBackButton = findViewById(R.id.floor_navigation_back_button);
        TypefaceUtils.setTypeFace(mBackButton, Typeface.NORMAL);
        mBackButton.setOnClickListener(this);

        mExtraButton = findViewById(R.id.floor_navigation_extra_button);
        TypefaceUtils.setTypeFace(mExtraButton, Typeface.NORMAL);
        mExtraButton.setOnClickListener(this);

        mMenuButton = findViewById(R.id.action_bar_menu_button);
        mMenuButton.setOnClickListener(this);
        // Pick the selected room, or close if it is not in the list
        if (mRoomList != null && mRoomPosition >= 0 && (mRoomPosition < mRoomList.size())) {
            mCurrentRoom = mRoomList.get(mRoomPosition);
        } else {
            mCurrentRoom = null;
            finish();
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                FileLog.d(TAG, "Searching for: " + query);
                mSearchView.setVisibility(View.GONE);
                mNavigationBar.setVisibility(View.VISIBLE);
                if (mSearchExecutedListener != null) {
                    mSearchExecutedListener.onSearchExecuted(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // While the user types, only empty text is forwarded, so clearing the field resets
                // the results; other text waits for submit.
                if (TextUtils.isEmpty(newText) && mSearchExecutedListener != null) {
                    mSearchExecutedListener.onSearchExecuted(newText);
                }
                else {
                    FileLog.d(TAG, "Not executing search , waiting for user enter press");
                }
                return true;
            }
        });

        mViewToggle = findViewById(R.id.toggle_button);
        // List-only builds hide the toggle and show only the room list.
        if (getResources().getBoolean(R.bool.enable_list_only)) {
            disableNavigationBar();
        }
        else {
            enableNavigationBar();
        }

        // Setup left menu
        if (mFeatureConfiguration != null && mFeatureConfiguration.isSlidingMenuEnabled()) {
            setBehindContentView(R.layout.menu_frame);
            final FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.menu_frame, new MainMenuFragment(), "mainMenuFragment").commit();
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        }
        else {
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
    }

    /**
     * Installs the first fragment only when the toggle, the container and the current room all
     * exist. The toggle's meaning flips with mOpenMapsFirst: when maps open first, checked means
     * map; otherwise checked means list. In each mode the unchecked state matches the fragment
     * opened first.
     */
    private void enableNavigationBar() {
        if (null != mViewToggle && null != findViewById(R.id.fragment_container) && null != mCurrentRoom) {
            if (mOpenMapsFirst) {
                mViewToggle.setBackgroundResource(R.drawable.btn_switch);
                mViewToggle.setOnCheckedChangeListener((button, isChecked) -> {
                    if (isChecked) {
                        goToFloorMapFragment();
                    } else {
                        goToFloorListFragment();
                    }
                });
                goToFloorMapFragment();
            } else {
                mViewToggle.setBackgroundResource(R.drawable.btn_switch_list);
                mViewToggle.setOnCheckedChangeListener((button, isChecked) -> {
                    if (isChecked) {
                        goToFloorListFragment();
                    } else {
                        goToFloorMapFragment();
                    }
                });
                goToFloorListFragment();
            }
        }
    }

    /**
     * Switches to the list with a message by setting the toggle to the state that means list in
     * the current mode: unchecked when maps open first, checked otherwise. The change fires the
     * toggle listener, which builds the list fragment with shouldShowMessage set. If the toggle
     * already holds that state, no change event fires and the flag stays set until the next list
     * fragment.
     */
    public void openChooseStopScreen() {
        if (null != this.mViewToggle) {
            shouldShowMessage = true;
            mViewToggle.setBackgroundResource(R.drawable.btn_switch_list);
            if (mOpenMapsFirst) {
                mViewToggle.setChecked(false);
            } else {
                mViewToggle.setChecked(true);
            }
        }
    }

    /**
     * Puts the near-me label on the extra button; onMenuExtraButtonClick compares against this
     * exact text to tell near-me clicks from search clicks.
     */
    private void goToFloorMapFragment() {
        if (null != mExtraButton) {
            mExtraButton.setCompoundDrawables(null, null, null, null);
            mExtraButton.setText(getResources().getString(R.string.navigation_bar_near_me_button_text));
            if (getResources().getBoolean(R.bool.enable_near_me_feature)) {
                mExtraButton.setVisibility(View.VISIBLE);
            }
            else {
                mExtraButton.setVisibility(View.INVISIBLE);
            }
        }
        // The Google map fragment gets the full tour or ride data; otherwise only the current
        // room's map path is used, which needs mCurrentRoom to be non-null.
        if (isGoogleMap) {
            mContent = new TourMapViewFragment(mTour,mRide,mRoomList,mCrossPoints,mRoomPosition, mTourType,
                    mKmlPath, mContentPath, shouldStartNavigationMode, turnByTurnNavigationEnabled);
        } else {
            mContent = new FloorMapViewFragment(mCurrentRoom.getMapPath());
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mContent).commit();
    }

    /**
     * Clears the extra button text and shows a search icon, which makes onMenuExtraButtonClick
     * route to search.
     */
    private void goToFloorListFragment() {
        mIgnoreMapClick = true;

        if (null != mExtraButton) {
            mExtraButton.setText("");
            Drawable searchDrawable = getResources().getDrawable(R.drawable.icon_search);
            mExtraButton.setCompoundDrawablesWithIntrinsicBounds(null, null, searchDrawable, null);
            mExtraButton.setVisibility(View.VISIBLE);
        }

        mContent = new TourListFragment(mMansionId, mTourName, mRoomPosition, mFloorName,mTourType, shouldShowMessage);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mContent).commit();
        // Reset after use, so later list switches show no message unless openChooseStopScreen sets
        // it again.
        shouldShowMessage = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tour type 1 is reported under the demo screen name.
        if (mTourType == 1) {
            ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG_DEMO);
        }
        else {
            ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        FileLog.d(TAG, "onClick for :" + id);
        if (id == R.id.action_bar_menu_button) {
            // Opens the sliding menu when it is enabled; otherwise acts like a home press and
            // closes with a cancel result.
            if (mFeatureConfiguration.isSlidingMenuEnabled()) {
                getSlidingMenu().toggle();
            } else {
                onMenuHomePressed();
            }
        } else if (id == R.id.floor_navigation_back_button) {
            onBackPressed();
        }
        else if (id == R.id.floor_navigation_extra_button) {
            onMenuExtraButtonClick();
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the user_opted preference to true before finishing.
        super.onBackPressed();
        updateUserOptForAutoNavigationToRoom(true);
        finish();
    }

    /**
     * Returns RESULT_CANCELED with extra_result_data true. This is the same signal that
     * onActivityResult passes upward when a child started with request code 1001 returns it, so
     * the close carries on up the chain.
     */
    public void onMenuHomePressed() {
        updateUserOptForAutoNavigationToRoom(true);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("extra_result_data", true);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    private void updateUserOptForAutoNavigationToRoom(boolean value){
        // Writes only when injection has supplied the manager.
        if(null != sharedPreferencesManager) {
                FileLog.d(TAG, "updateUserOptForAutoNavigationToRoom with value " + value);
                sharedPreferencesManager.putBoolean("user_opted", value);
                sharedPreferencesManager.apply();
                sharedPreferencesManager.commit();
        }
    }

    /**
     * Compares the button text, ignoring case, with the near-me label. goToFloorMapFragment sets
     * that label and goToFloorListFragment clears it, so the fragment on screen decides between
     * the dialog and the search bar.
     */
    public void onMenuExtraButtonClick() {
        String extraButtonTxt =  mExtraButton.getText().toString();
        String nearByMeButtonTxt = getResources().getString(R.string.navigation_bar_near_me_button_text);
        if(nearByMeButtonTxt.equalsIgnoreCase(extraButtonTxt)){
            onNearMeButtonClicked();
        } else {
            onSearchButtonClicked();
        }
    }

    /**
     * Clears any old query and swaps the navigation bar for the search view; the submit handler in
     * onCreate swaps them back.
     */
    public void onSearchButtonClicked() {
        FileLog.d(TAG, "onSearchButtonClicked");
        mSearchView.setQueryHint(getResources().getString(R.string.search_hint_text));
        mSearchView.setQuery("", false);
        mSearchView.setVisibility(View.VISIBLE);
        mNavigationBar.setVisibility(View.GONE);
    }

    public void onNearMeButtonClicked() {
        FileLog.d(TAG, "onNearMeButtonClicked");
        // -1 opens the dialog with no item preselected.
        int currentSelectedItem = -1;
        showAlertDialog(currentSelectedItem);
    }

    public void setIgnoreMapClick(boolean ignoreMapClick) {
        mIgnoreMapClick = ignoreMapClick;
    }
    public boolean getIgnoreMapClick() {
        return mIgnoreMapClick;
    }

    /**
     * Picking any item dismisses the dialog at once and hands its index on.
     */
    private void showAlertDialog(int currentSelection) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.navigation_bar_near_me_button_text)
                .setSingleChoiceItems(R.array.near_me_menu_items, currentSelection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichItem) {
                        dialog.dismiss();
                        handleAlertDialogChoice(whichItem, currentSelection);
                    }
                }).show();
    }
    /**
     * Turns the chosen label into a lowercase geo query and opens it in the maps app package. For
     * example, a label "Gas Station" becomes geo:0,0?q=gas station. Indexes beyond the array and
     * empty labels start nothing.
     */
    private void handleAlertDialogChoice(int whichItem, int currentSelectedItem) {
        FileLog.d(TAG, "handleAlertDialogChoice which " + whichItem + " current " + currentSelectedItem);
        String queryText = null;
        String[] choices = getResources().getStringArray(R.array.near_me_menu_items);
        if(whichItem < choices.length){
            queryText = choices[whichItem].toLowerCase();
        }
        if(!TextUtils.isEmpty(queryText)) {
            // One specific label is shortened to a single word before the search.
            queryText = TextUtils.equals("eaglerider office", queryText.toLowerCase()) ? "eaglerider" : queryText;
            Uri mapIntentUri = Uri.parse("geo:0,0?q=" + queryText);
            FileLog.d(TAG, "handleAlertDialogChoice executing search for query " + mapIntentUri.toString());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapIntentUri);
            // Because the intent is limited to one package, startActivity throws
            // ActivityNotFoundException when that app is not installed.
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } else {
            FileLog.d(TAG, "handleAlertDialogChoice empty query not executing search");
        }
    }

    public void setSearchExecutedListener(SearchExecuted listener) {
        mSearchExecutedListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 with a cancel result and non-null data is handled; other results
        // are ignored.
        if(1001 == requestCode){
            if(RESULT_CANCELED == resultCode){
                if(null != data) {
                    handleCancelResult(data);
                }
            }
        }
    }

    /**
     * When the child asked for a return home, passes the same intent up as this activity's cancel
     * result and closes.
     */
    private void handleCancelResult(Intent data){
        boolean result = data.getBooleanExtra("extra_result_data", false);
        if(result){
            setResult(RESULT_CANCELED, data);
            finish();
        }
    }

    /**
     * Hides the toggle and the divider, then shows the list if the container and the current room
     * exist.
     */
    private void disableNavigationBar() {
        if(null != mViewToggle) {
            mViewToggle.setVisibility(View.GONE);
        }
        ImageView divider = findViewById(R.id.divider);
        if(divider != null) {
            divider.setVisibility(View.GONE);
        }
        if(null != findViewById(R.id.fragment_container) && null != mCurrentRoom){
            goToFloorListFragment();
        }
    }
}
