/*
 * Lists the mansions of the app's catalogue and opens the tour download popup for the one tapped.
 * onCreate reads the catalogue into mMansions and hands that same list to MansionListAdapter.
 * Because of that, the position onItemClick receives is an index straight into mMansions. The menu
 * button and full-screen swipes open the side menu, which holds MainMenuFragment.
 */
package com.belritix.smartmansions;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * Home screen when no other home is configured: lists the mansions of the catalogue, and a tap on
 * one opens the download manager (DownloadToursPopupActivity) for that mansion, where its tours are
 * downloaded and started. The side menu is behind it.
 */
public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = "HomeView";

    /**
     * The catalogue's mansion list, also used as the adapter's backing list, so row order and
     * index order always match.
     */
    private ArrayList<TMansion> mMansions;

    public HomeActivity() {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_home);

        ImageButton menuButton = findViewById(R.id.action_bar_menu_button);
        // The button only toggles the side menu. The menu's content is set up later in onCreate,
        // before the screen is shown.
        menuButton.setOnClickListener(view -> getSlidingMenu().toggle());
        initializeBaseView();

        TypefaceUtils.setTypeFace((TextView) findViewById(R.id.home_header), Typeface.BOLD);
        // Read before the adapter is built, because MansionListAdapter's constructor passes this
        // field to ArrayAdapter.
        mMansions = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getMansionArray();
        ListView mansionList = findViewById(R.id.home_mansion_list);
        mansionList.setAdapter(new MansionListAdapter());
        mansionList.setOnItemClickListener(this);

        // The side menu's layout is set here, and MainMenuFragment is placed into its menu_frame
        // under the tag "mainMenuFragment".
        setBehindContentView(R.layout.menu_frame);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, new MainMenuFragment(), "mainMenuFragment").commit();
        // 1: touch mode full screen
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position needs no mapping, since the adapter shows mMansions in its own order.
        TMansion mansion = mMansions.get(position);
        FileLog.d(TAG, "onItemClick for mansion " + mansion.getMansionId());
        sendClickEventTracking("Mansion Selection", mansion.getName());
        // 1001 as SplashActivity uses for the same screen; its result is not needed here.
        DownloadToursPopupActivity.launchPopup(this, 1001, mansion.getMansionId());
    }

    /**
     * One row per mansion: its name and introduction.
     */
    private class MansionListAdapter extends ArrayAdapter<TMansion> {

        MansionListAdapter() {
            super(HomeActivity.this, R.layout.home_mansion_list_item, mMansions);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A row is inflated only when the list gives no recycled view. Each call rewrites both
            // texts and typefaces, so a reused row never keeps the previous mansion's data.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.home_mansion_list_item, parent, false);
            }
            TMansion mansion = getItem(position);
            TextView name = view.findViewById(R.id.home_mansion_name);
            name.setText(mansion.getName());
            TypefaceUtils.setTypeFace(name, Typeface.BOLD);
            TextView introduction = view.findViewById(R.id.home_mansion_introduction);
            introduction.setText(mansion.getIntroduction());
            TypefaceUtils.setTypeFace(introduction, Typeface.NORMAL);
            return view;
        }
    }
}
