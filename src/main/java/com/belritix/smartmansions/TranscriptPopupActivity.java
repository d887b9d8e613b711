package com.belritix.smartmansions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.utils.FileLog;

public class TranscriptPopupActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TranscriptView";
    /**
     * The extra's value is loaded into the WebView as HTML markup, not opened as a file.
     */
    public static final String INTENT_EXTRA_TRANSCRIPT_PATH = "TranscriptPath";
    private WebView mTranscriptWeb;
    private String mTranscript;
    private TextView mBackButton;
    private ImageButton mMenuButton;
    private FeatureConfiguration mFeatures;
    /**
     * Non-null only between registerFinishReceiver and unregisterFinishReceiver.
     */
    private FinishTranscriptReceiver finishReceiver = null;

    public static void launchPopup(Context context, String transcriptPath) {
        FileLog.d(TAG, "launchPopup TranscriptPopupActivity");
        Intent intent = new Intent(context, TranscriptPopupActivity.class);
        intent.putExtra(INTENT_EXTRA_TRANSCRIPT_PATH, transcriptPath);
        context.startActivity(intent);
    }

    /**
     * The request code comes back in the caller's onActivityResult, where a home press shows up as
     * a cancel result with extra_result_data.
     */
    public static void launchPopupForResult(Activity activity, String transcriptPath, int requestCode) {
        FileLog.d(TAG, "launchPopup TranscriptPopupActivity");
        Intent intent = new Intent(activity, TranscriptPopupActivity.class);
        intent.putExtra(INTENT_EXTRA_TRANSCRIPT_PATH, transcriptPath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        mFeatures = new FeatureConfigurationImpl(getResources());
        setContentView(R.layout.transcript_dialog_activity);
        // Pairs with the push-down transition applied in navigateUp.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.container);
        mainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        registerFinishReceiver();

        // Find the transcript text
        mTranscript = getIntent().getStringExtra(INTENT_EXTRA_TRANSCRIPT_PATH);

        // Append copyright details of the content supplier to the transcript
        // this is configurable at feature level
        if (mTranscript != null && mFeatures.isCopyrightContactToTranscript()){
            mTranscript = mTranscript.concat(getResources().getString(R.string.copyright_text));
        }

        // Setup menu button
        mMenuButton = (ImageButton) findViewById(R.id.action_bar_menu_button);
        mMenuButton.setOnClickListener(this);

        // Setup back button
        mBackButton = (TextView) findViewById(R.id.trancript_back_button);
        mBackButton.setOnClickListener(this);

        // Show the transcript in the web view
        mTranscriptWeb = (WebView) findViewById(R.id.trancript_text);
        // A null extra leaves the WebView blank.
        if (mTranscript != null) {
            setTranscriptWeb(mTranscriptWeb, mTranscript);
        } else {
            FileLog.d(TAG, "transcript is empty");
        }
        initializeBaseView();

        // Setup left menu
        setBehindContentView(R.layout.menu_frame);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.menu_frame, new MainMenuFragment(), "mainMenuFragment").commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Releases the receiver so it does not outlive the activity.
        unregisterFinishReceiver();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // navigateUp adds the slide-down transition after the default back handling.
        navigateUp();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        FileLog.d(TAG, "onClick :" + id);
        if (id == R.id.trancript_back_button) {
            navigateUp();
        } else if (id == R.id.action_bar_menu_button) {
            if (mFeatures.isSlidingMenuEnabled()) {
                getSlidingMenu().toggle();
            } else {
                onMenuHomePressed();
            }
        }
    }

    private void navigateUp() {
        finish();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    /**
     * Long presses are consumed and disabled, so they do nothing on the transcript. The markup is
     * loaded with a null base URL and UTF-8 encoding.
     */
    private void setTranscriptWeb(final WebView webView, String html) {
        FileLog.d(TAG, "setTranscriptWeb : html " + html);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setLongClickable(false);
        TranscriptWebViewClient webClient = new TranscriptWebViewClient();
        webView.setWebViewClient(webClient);
        WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);

        // Use UTF-8 as the default text encoding
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Load the data explicitly as UTF-8 HTML
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8",null);
    }

    protected void registerFinishReceiver(){
        FileLog.d(TAG, "registerFinishReceiver for Transcript Activity");
        // create our own intent-filter which will filter our received intents now
        IntentFilter filter = new IntentFilter(FinishTranscriptReceiver.ACTION_FINISH);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        finishReceiver = new FinishTranscriptReceiver();
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it; older versions use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    protected void unregisterFinishReceiver(){
        if (null != finishReceiver){
            FileLog.d(TAG, "unregisterFinishReceiver for Transcript Activity");
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    /**
     * A broadcast with action finish_self closes the popup while the receiver is registered.
     */
    public class FinishTranscriptReceiver extends BroadcastReceiver{
        public static final String ACTION_FINISH = "finish_self";
        @Override
        public void onReceive(Context context, Intent intent) {
            FileLog.d(TAG, "onReceive finish_self , trying to finish self");
            finish();
        }
    }

    public class TranscriptWebViewClient extends WebViewClient {

        /**
         * tel: links open the dialer and https links open an outside viewer; both return true so
         * the WebView keeps the transcript. Other URLs load inside the WebView itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            else if (url.startsWith("https://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            view.loadUrl(url);
            return false;
        }
    }

    /**
     * Sends the same cancel signal with extra_result_data true that TourMapActivity passes upward
     * when it arrives for request code 1001.
     */
    public void onMenuHomePressed() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("extra_result_data", true);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }
}
