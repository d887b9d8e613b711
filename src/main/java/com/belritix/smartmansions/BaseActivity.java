/*
 * Base activity for screens with a sliding side menu. onCreate applies the title resource, builds
 * the feature configuration and sets up the menu behind the content, which a touch can open only
 * when the configuration allows it. initializeBaseView finds views by id, so it only acts once a
 * layout holding them is set, and it shows and wires optional action-bar items, each switched on
 * by a boolean resource. Activity results go on to the main menu fragment, and helpers open URLs,
 * the hotel PDF and the info dialog and send events to the application's instrumentation.
 */
package com.belritix.smartmansions;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.fragments.AppInfoDialogFragment;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.instrumentation.IConstants;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;

public class BaseActivity extends SlidingFragmentActivity implements IConstants {
    private static final String TAG = "BaseActivity";
    /**
     * Title string resource applied in onCreate; the no-argument constructor uses app_name.
     */
    private int mTitleRes;

    public BaseActivity() {
        mTitleRes = R.string.app_name;
    }

    public BaseActivity(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mTitleRes);
        // The configuration exists only from here on, so mFeatureConfiguration is null in a
        // subclass until super.onCreate has run.
        mFeatureConfiguration = new  FeatureConfigurationImpl(getResources());
        // The menu layout is placed behind the content; shadow width and behind offset come from
        // dimension resources.
        setBehindContentView(R.layout.menu_frame);
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        // Margin mode lets a drag from the screen edge open the menu; with the feature off, touch
        // never opens it.
        if (mFeatureConfiguration.isSlidingMenuEnabled()) {
            sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        } else {
            sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }

    }

    /**
     * Handles five optional items; each block runs only when its boolean resource is true and its
     * view exists in the current layout, so a layout without an item skips it without error.
     */
    public void initializeBaseView() {
        if (getResources().getBoolean(R.bool.enable_action_bar_text)) {
            TextView textView = (TextView) findViewById(R.id.action_bar_text);
            if (textView != null) {
                // The text is shown even when the link is empty; it just gets no click handler.
                if (!TextUtils.isEmpty(getResources().getString(R.string.url_action_bar_link))) {
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUrlInBrowser(getResources().getString(R.string.url_action_bar_link));
                        }
                    });
                }
                TypefaceUtils.setTypeFace(textView,Typeface.NORMAL);
                textView.setVisibility(View.VISIBLE);
            }
        }
        if (getResources().getBoolean(R.bool.enable_action_bar_image)) {
            ImageView logoImage = (ImageView) findViewById(R.id.action_bar_image);
            if (logoImage != null) {
                logoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With the ride feature on, the logo opens the hotel PDF; otherwise it
                        // opens the action-bar link if one is set, and a click does nothing when
                        // the link is empty.
                        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
                            openHotelDetailsPdf();
                        } else {
                            //if ride feature is disabled and user os not able to see the hotel details this is fallback if we have url on logo click, it will helpful
                            if (!TextUtils.isEmpty(getResources().getString(R.string.url_action_bar_link))) {
                                openUrlInBrowser(getResources().getString(R.string.url_action_bar_link));
                            }
                        }
                    }
                });
                logoImage.setVisibility(View.VISIBLE);
            }
        }

        if (getResources().getBoolean(R.bool.enable_action_bar_buy_tickets)) {
            TextView btToggle = (TextView) findViewById(R.id.buy_tickets);
            if (btToggle != null) {
                // Unlike the action-bar text, the buy-tickets view stays hidden when its URL is
                // empty.
                if (!TextUtils.isEmpty(getResources().getString(R.string.url_by_tickets))) {
                    btToggle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUrlInBrowser(getResources().getString(R.string.url_by_tickets));
                        }
                    });

                    btToggle.setVisibility(View.VISIBLE);
                    TypefaceUtils.setTypeFace(btToggle,Typeface.NORMAL);
                }
            }
        }

        if (getResources().getBoolean(R.bool.enable_action_bar_help_button)) {
            ImageButton helpToggle = (ImageButton) findViewById(R.id.action_bar_help_button);
            if (helpToggle != null) {
                helpToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The help URL is read at click time and is not checked for being empty.
                        openUrlInBrowser(getResources().getString(R.string.action_bar_help_url));
                    }
                });
                helpToggle.setVisibility(View.VISIBLE);
            }
        }

        if (getResources().getBoolean(R.bool.enable_info_button)) {
            ImageButton infoToggle = (ImageButton) findViewById(R.id.action_bar_info_button);
            if (infoToggle != null) {
                infoToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       showInfoScreen();
                    }
                });
                infoToggle.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results go only to a fragment tagged mainMenuFragment that is a MainMenuFragment;
        // instanceof is false for null, so a missing fragment is skipped.
        Fragment mainMenuFragment = getSupportFragmentManager()
                .findFragmentByTag("mainMenuFragment");
        if (mainMenuFragment instanceof MainMenuFragment) {
            mainMenuFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void openUrlInBrowser(String url) {
        FileLog.d(TAG, "openUrlInBrowser " + url);
        // Uses ACTION_VIEW with the parsed URI, so the system picks the app that handles that kind
        // of link.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Prefers a local copy: if the user's PDF path is set and the file exists it is shared through
     * FileProvider, else the remote PDF URL is opened, else only a log line is written.
     */
    protected void openHotelDetailsPdf() {
        FileLog.d(TAG, "open pdf clicked, open pdf in browser");
        AssetManagerUtil assetManagerUtil = new AssetManagerUtil(getApplicationContext());

        TUser tUser = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getUser();
        if (tUser != null) {
            if (!TextUtils.isEmpty(tUser.getHotelPDFPath()) && assetManagerUtil.exists(tUser.getHotelPDFPath())) {
                FileLog.d(TAG, "open pdf file present , open stored file");
                String fileUrl = tUser.getHotelPDFPath();
                File file = new File(fileUrl);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(FileProvider.getUriForFile(
                        this, getApplicationContext().getPackageName() + ".my.package.name.provider", file), "application/pdf");
                // NO_HISTORY keeps the viewer out of the back stack, and the read grant lets the
                // viewer open the content URI.
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(i);

            } else if (!TextUtils.isEmpty(tUser.getHotelPDFUrl())) {
                FileLog.d(TAG, "open pdf file not possible empty path or file not present, fallback to pdf url");
                String fileUrl = tUser.getHotelPDFUrl();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl));
                startActivity(i);
            } else {
                FileLog.d(TAG, "open pdf file not possible empty pdf path & pdf url");
            }
        } else {
            FileLog.d(TAG, "open pdf file not possible mansion is null");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Both return whatever boolean the instrumentation call reports for the category and event.
     */
    public boolean sendEventTracking(String category, String event) {
        return ((SmartMansionApplication) getApplicationContext()).getInstrumentation().event(category, event);
    }
    public boolean sendClickEventTracking(String category, String event) {
        return ((SmartMansionApplication) getApplicationContext()).getInstrumentation().buttonClick(category, event);
    }

    protected void sendInAppPurchaseEventTracking(String productName, String event) {
        ((SmartMansionApplication) getApplicationContext()).getInstrumentation().inAppPurchaseEvent(productName, event);
    }

    /**
     * Public so other classes can read it; assigned in onCreate.
     */
    public FeatureConfiguration mFeatureConfiguration;

    private void showInfoScreen() {
        // Each click builds a new dialog fragment and shows it under the tag app_info_fragment.
        AppInfoDialogFragment appInfoFragment = new AppInfoDialogFragment();
        appInfoFragment.show(getSupportFragmentManager(),"app_info_fragment");
    }
}
