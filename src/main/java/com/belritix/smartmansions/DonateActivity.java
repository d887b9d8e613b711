/*
 * Shows the donation web page inside a WebView on a screen without a title bar. onCreate builds
 * the layout, wires the back button and loads a URL taken from a string resource. onResume reports
 * the screen visit to the application's instrumentation. The hardware back key first steps back
 * through the page history. Only when the WebView has no earlier page does the key, like the
 * on-screen back button, close the activity.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

public class DonateActivity extends Activity implements View.OnClickListener {
  public static final String TAG = "DonateNowView";

  public static final String INTENT_EXTRA_TEXT_FILE = "DisplayInfo";
  protected SharedPreferencesManager mSharedPreferencesManager = null;

  private TextView mBackButton;
  private WebView mWebView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FileLog.d(TAG, "onCreate");
    // Opens a preferences manager on the named preferences file using the application context.
    mSharedPreferencesManager = new SharedPreferencesManager(
        this.getApplicationContext(), "smartmantionsprefsfile");
    // requestWindowFeature has to run before setContentView, which adds the content.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_donate_today);

    mBackButton = findViewById(R.id.donate_navigation_back_button);
    mBackButton.setOnClickListener(this);
    mWebView = findViewById(R.id.donate_today_webpage);

    displayDonateWeb(mWebView);
  }

  @Override
  protected void onResume() {
    super.onResume();
    SmartMansionApplication app = (SmartMansionApplication)getApplication();
    // Records the visit under TAG each time the screen comes to the foreground, including on
    // return from another screen.
    app.getInstrumentation().visitScreen(TAG);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    FileLog.d(TAG, "onClick for :" + viewId);
    // The back button is the only view registered with this listener, so every other id is
    // ignored.
    if (viewId == R.id.donate_navigation_back_button) {
      onBackPressed();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  private void displayDonateWeb(WebView webView) {
    String url = this.getResources().getString(R.string.url_donate_today);
    FileLog.d(TAG, "displayDonateWeb : url " + url);
    // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to an
    // external browser.
    webView.setWebViewClient(new WebViewClient());
    webView.loadUrl(url);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // While the page has history, the back key only steps back a page, and returning true stops
    // the activity from handling it.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
      mWebView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

}
