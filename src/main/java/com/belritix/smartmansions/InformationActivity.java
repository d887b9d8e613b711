package com.belritix.smartmansions;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

/**
 * Screen that shows an information page in an embedded WebView, with its own back button: the HTML
 * file of the app's assets named by the extra DisplayInfo (e.g. "ElmsAboutUs.html"), or, when the
 * extra DisplayWebInfo is true, the web page at the address DisplayInfo holds.
 */
public class InformationActivity extends Activity implements View.OnClickListener {
    public static final String TAG = "InformationView";

    /**
     * Kept so the back key can step through the page history.
     */
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        // The no-title feature has to be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_information);

        TextView backButton = findViewById(R.id.information_navigation_back_button);
        TypefaceUtils.setTypeFace(backButton, Typeface.NORMAL);
        backButton.setOnClickListener(this);
        mWebView = findViewById(R.id.information_webpage);

        String page = getIntent().getStringExtra("DisplayInfo");
        boolean isWebPage = getIntent().getBooleanExtra("DisplayWebInfo", false);
        String url = isWebPage ? page : "file:///android_asset/" + page;
        FileLog.d(TAG, "displaying " + url);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.information_navigation_back_button) {
            // The on-screen back button closes the screen; it does not step back through the
            // WebView history.
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks back through the page history first, and only closes the screen once
        // there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        // Any other key, or back with no earlier page, gets the default handling, which for back
        // closes the screen.
        return super.onKeyDown(keyCode, event);
    }
}
