/*
 * Leads the user from the chosen tour either straight into TourActivity or through a download of
 * the tour's content first. onCreate picks the tour from the user's tour map. If its content path
 * is missing from assets, it posts a welcome popup whose button runs a permission check and then
 * starts DownloadService. Otherwise it checks permissions and opens the tour. The service reports
 * through a DownloadResultReceiver into onReceiveResult, which drives the progress bar via
 * DownloadProgressRunnable on the UI thread. On completion it checks the content again before
 * opening the tour. isDownloadInProgress is shared by these callbacks and onBackPressed, which
 * ignores back presses while it is true.
 */
package com.belritix.smartmansions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.service.DownloadResultReceiver;
import com.belritix.smartmansions.service.DownloadService;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

public class DownloadTourActivity extends Activity implements DownloadResultReceiver.Receiver {
  public static final String TAG = "DownloadTourView";

  /**
   * Request code for TourActivity; a RESULT_OK reply from it finishes this screen as well.
   */
  public static final int START_TOUR_REQUEST_CODE = 103;

  private TextView mDownloadInstruction;
  private RoundCornerProgressBar mDownloadProgress;
  private TextView mDownloadProgressText;

  /**
   * Set when a download starts or reports progress, and cleared only by the finished or error
   * callbacks; while true, the back key does nothing.
   */
  private boolean isDownloadInProgress = false;

  @Inject
  protected FeatureConfiguration mFeatures;

  @Inject
  protected SharedPreferencesManager mSharedPreferencesManager;

  @Inject
  protected AssetManagerUtil assetManagerUtil;

  private TUser user;
  private TRide mTour;
  private DownloadProgressRunnable mDownloadProgressRunnable;

  private String mTourContentName;
  private DownloadResultReceiver mReceiver;

  /**
   * Created on the main thread while the activity is built, so anything posted to it runs on the
   * UI thread.
   */
  private final Handler mActivityHandler = new Handler();

  /**
   * Posted from onCreate rather than called there, so the dialog is built only after onCreate has
   * returned.
   */
  private final Runnable mShowPopup = () -> {
    FileLog.d(TAG, " show welcome popup run()");
    showWelcomePopup();
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    SmartMansionApplication app = (SmartMansionApplication)getApplicationContext();
    // Fills the @Inject fields through the application component before super.onCreate runs.
    app.applicationComponent.inject(this);
    super.onCreate(savedInstanceState);
    FileLog.d(TAG, "onCreate");
    setContentView(R.layout.activity_download_tour);

    user = ((SmartMansionApplication)getApplication()).getSmartMansionApp().getUser();
    // With no user or an empty tour map there is nothing to offer, so the caller gets
    // RESULT_CANCELED. The return skips the rest of setup on an activity that is already
    // finishing.
    if (user == null || user.getTourMap().isEmpty()) {
      setResult(Activity.RESULT_CANCELED);
      finish();
      return;
    }

    // Each pass overwrites both fields, so they end up holding the last entry in the map's
    // iteration order; a map with one tour yields that tour.
    for (TRide ride : user.getTourMap().values()) {
      mTour = ride;
      mTourContentName = ride.getName();
    }

    // Replaces the injected preferences manager and feature configuration with a manager on the
    // named file and the application's own configuration.
    mSharedPreferencesManager = new SharedPreferencesManager(
        this.getApplicationContext(), "smartmantionsprefsfile");
    mFeatures = ((SmartMansionApplication)getApplication()).getFeatureConfiguration();

    mDownloadInstruction = findViewById(R.id.download_text);

    mDownloadProgress = findViewById(R.id.download_progress_bar);
    mDownloadProgressText = findViewById(R.id.progress_bar_progress_text);

    // The bar works on a 0 to 100 scale with square corners, drawing green progress over a
    // transparent background.
    mDownloadProgress.setProgressColor(getResources().getColor(R.color.slider_progress_green_start_color));
    mDownloadProgress.setProgressBackgroundColor(getResources().getColor(android.R.color.transparent));
    mDownloadProgress.setMax(100.0f);
    mDownloadProgress.setRadius(0);

    // Content already present skips the popup and download, going straight to the permission check
    // and the tour.
    if (!isContentAvailable(mTour)) {
      mActivityHandler.post(mShowPopup);
    } else {
      checkPermissionAndGoToTour(mTour.getName());
    }
  }

  /**
   * A download still running goes on in the service, but its results no longer reach this screen.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mReceiver != null) {
      mReceiver.setReceiver(null);
    }
  }

  @Override
  public void onBackPressed() {
    FileLog.d(TAG, "onBackPressed");
    // The back key is ignored while a download runs, so the user cannot leave mid-download this
    // way.
    if (!isDownloadInProgress) {
      super.onBackPressed();
      this.finish();
    }
  }

  private void showWelcomePopup() {
    LayoutInflater inflater = LayoutInflater.from(this);
    ViewGroup subView = (ViewGroup) inflater.inflate(R.layout.welcome_popup, null);
    TextView welcomeText = subView.findViewById(R.id.welcome_user_text);
    TextView tourLengthText = subView.findViewById(R.id.welcome_distance_text);
    Button downloadButton = subView.findViewById(R.id.button_download);

    // Fixed fallback text is used when the user has no name or no distance, so each format string
    // always gets an argument.
    if (!TextUtils.isEmpty(user.getUserName())) {
      welcomeText.setText(getResources().
          getString(R.string.welcome_user_text, user.getUserName()));
    } else {
      welcomeText.setText(getResources().
          getString(R.string.welcome_user_text, "Guest"));
    }

    if (!TextUtils.isEmpty(user.getTourDistance())) {
      tourLengthText.setText(getResources().
          getString(R.string.distance_text, user.getTourDistance()));
    } else {
      tourLengthText.setText(getResources().
          getString(R.string.distance_text, "900 mi/1400 KM"));
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // The popup is not cancelable, and the key listener below turns back into closing the whole
    // activity. It therefore ends only by downloading or by leaving the screen.
    builder.setCancelable(false);

    builder.setView(subView);
    final Dialog dialog = builder.create();
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    // The button dismisses the popup before starting the permission check that leads to the
    // download.
    downloadButton.setOnClickListener(v -> {
      FileLog.d(TAG, "On Click Download Tour");
      dialog.dismiss();
      startDownloadFile();
    });

    dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        DownloadTourActivity.this.finish();
        dialog.dismiss();
        return true;
      } else {
        return false; //pass on to be processed as normal
      }
    });

    dialog.setOnCancelListener(dialogInterface -> FileLog.d(TAG, "onCancel called for welcome dialog"));
    // On API level 20 and below, the dialog window's background is set to transparent explicitly.
    if(android.os.Build.VERSION.SDK_INT <= 20) {
      dialog.getWindow()
          .setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext(), android.R.color.transparent)));
    }
    dialog.show();
  }

  /**
   * Asks for any missing permissions with code 105, whose result starts the download only if all
   * are granted. With nothing missing, it downloads at once.
   */
  public void startDownloadFile() {
    ArrayList<String> permissions = getPendingPermissions();
    if (!permissions.isEmpty()) {
      ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 105);
    } else {
      startActualFileDownload();
    }
  }

  private void startActualFileDownload() {
    // Initiate Download in this View.
    if (user != null && user.getTourMap() != null && !user.getTourMap().isEmpty()) {
      // The URL of the zip archive; an empty value aborts before any view or service is touched.
      String downloadPath = mTour.getDownloadPath();

      if (TextUtils.isEmpty(downloadPath)) {
        // Download URL is null, return here
        FileLog.d(TAG, "Tour download path is null do not start download");
        return;
      }

      // Shows the progress views and creates mDownloadProgressRunnable, which updateProgress needs
      // before the first service callback.
      setDownloadView();

      // Create download directory.
      String parent = SmartMansion.getContentStoragePath() + "/download";
      File parentDirectory = new File(parent);
      if (!parentDirectory.exists()) {
        // mkdirs also creates any missing parent directories of the download folder.
        parentDirectory.mkdirs();
      }

      // Start Download Service
      isDownloadInProgress = true;

      // Takes the text from the last '/' up to ".zip" and keeps the slash, so "tours/castle.zip"
      // gives "/castle". The URL must contain ".zip", or indexOf returns -1 and substring throws.
      String tourFolderName = downloadPath.substring(downloadPath.lastIndexOf("/"), downloadPath.indexOf(".zip"));
      FileLog.d(TAG, "startActualFileDownload called with tourFolderName:" + tourFolderName);

      // The joined path holds a doubled separator, which File normalizes, giving "<download
      // dir>/castle" for the example above.
      File file = new File(parentDirectory.getAbsolutePath() + "/" + tourFolderName);

      FileLog.d(TAG, "startActualFileDownload called with filePath:" + file.getAbsolutePath());

      // The receiver's Handler is created on the main thread, so onReceiveResult runs on the UI
      // thread; onDestroy detaches this activity from it.
      mReceiver = new DownloadResultReceiver(new Handler());
      mReceiver.setReceiver(this);

      Intent intent = new Intent(this, DownloadService.class);
      // The service gets the archive URL, the receiver for callbacks, the target path, and list
      // position 0 for this single file.
      intent.putExtra("fileftpurl", downloadPath);
      intent.putExtra("receiver", mReceiver);
      intent.putExtra("filepath", file.getAbsolutePath());
      intent.putExtra("filepositioninlist", 0);

      startService(intent);
    }
  }

  @Override
  public void onReceiveResult(int resultCode, Bundle resultData) {
    String[] progress;
    String processString;
    // 0: started, 1: progress update, 2: complete, 3: failed
    switch (resultCode) {
      case DownloadService.STATUS_STARTED:
        // A started result counts only when it carries data.
        if (resultData != null) {
          isDownloadInProgress = true;
        }
        break;
      case DownloadService.STATUS_RUNNING:
        // progress holds the current and total counts as decimal strings. A non-empty "process"
        // string moves the bar into its processing half.
        progress = resultData.getStringArray("progress");
        processString = resultData.getString("process");
        if (!TextUtils.isEmpty(processString) && progress != null) {
          updateProgress(Integer.parseInt(progress[0]), Integer.parseInt(progress[1]), processString);
        } else if (progress != null && progress[0] != null && progress[1] != null) {
          updateProgress(Integer.parseInt(progress[0]), Integer.parseInt(progress[1]), null);
        }
        isDownloadInProgress = true;
        break;
      case DownloadService.STATUS_FINISHED:
        isDownloadInProgress = false;
        downloadComplete();
        break;
      case DownloadService.STATUS_ERROR:
        // Resets the bar to zero before the failure popup; its OK button finishes the activity.
        updateProgress(0,0,null);
        showFailurePopup();
        isDownloadInProgress = false;
    }
  }

  private void updateProgress(int currentProgress, int total, String processingText) {
    // setParams takes the total first, so the arguments are reordered here. The one runnable is
    // reused for every update and run on the UI thread.
    mDownloadProgressRunnable.setParams(total, currentProgress, processingText);
    runOnUiThread(mDownloadProgressRunnable);
  }

  private void showFailurePopup() {
    FileLog.d(TAG, "showFailurePopup ");
    AlertDialog.Builder failureAlert = new AlertDialog.Builder(this)
        .setTitle(R.string.popup_download_tour_content_status_text)
        .setMessage(R.string.popup_download_tour_content_message_text)
        .setPositiveButton(R.string.popup_button_ok,
            (dialog, which) -> {
              FileLog.d(TAG, "onClick dialog OK");
              DownloadTourActivity.this.finish();
            })
          ;
    failureAlert.show();
  }

  private void downloadComplete() {
    FileLog.d(TAG, "downloadComplete for " + mTourContentName);
    // Verify the asset once more and then proceed.
    if (isContentAvailable(mTour)) {
      checkPermissionAndGoToTour(mTourContentName);
    }
  }

  public boolean isContentAvailable(TRide ride) {
    // Without a user, content is reported missing, which leads onCreate to the download popup.
    if (user == null) {
      return false;
    }

    return assetManagerUtil.exists(ride.getContentPath());
  }

  public void checkPermissionAndGoToTour(String tourName) {
    // Stored so the code-106 permission result can open the same tour.
    mTourContentName = tourName;
    ArrayList<String> permissions = getPendingPermissions();
    if (!permissions.isEmpty()) {
      // Code 106 leads to goToTour only once every requested permission is granted.
      ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 106);
    } else {
      goToTour(tourName, mFeatures.isAutoPlayAudioEnabled());
    }
  }

  private void goToTour(String tourName, boolean autoPlayAudio) {
    Intent intent = new Intent(this, TourActivity.class);
    intent.putExtra("extra_mansion_tour_name", tourName);
    intent.putExtra("extra_autoplay_audio", autoPlayAudio);

    // The tour is started for a result, and this activity finishes right after starting it.
    startActivityForResult(intent, START_TOUR_REQUEST_CODE);
    finish();
  }

  private void setDownloadView() {
    FileLog.d(TAG, "setDownloadView ");
    if (mDownloadInstruction != null) {
      mDownloadInstruction.setVisibility(View.VISIBLE);
    }

    if (mDownloadProgress != null) {
      mDownloadProgress.setVisibility(View.VISIBLE);
      mDownloadProgressRunnable = new DownloadProgressRunnable(mDownloadProgress,
          mDownloadProgressText);
      // Draws 0% before any callback arrives; a total of 0 leaves the percentage at its initial 0.
      updateProgress(0, 0, null);
    }

    if (mDownloadProgressText != null) {
      mDownloadProgressText.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == START_TOUR_REQUEST_CODE) {
      if (resultCode == RESULT_OK) {
        // Finish this activity when tour is also finished.
        finish();
      }
    }
  }

  /**
   * Turns the latest current, total and process values into a percentage for the bar and its text.
   * Download progress fills 0 to 50 and processing fills 50 to 100.
   */
  private class DownloadProgressRunnable implements Runnable {
    private RoundCornerProgressBar mProgressUpdater;
    private TextView mCurrentProgressUpdate;
    private long mCurrentProgress;
    private long mTotalSize;
    private String mProcessString;
    private long mProgressPercentage;
    /**
     * Total from the last download-phase update, kept through processing so the MB figure still
     * shows the downloaded size.
     */
    private long totalFileSize;

    private DownloadProgressRunnable(RoundCornerProgressBar progressUpdater, TextView currentProgressUpdate) {
      mProgressUpdater = progressUpdater;
      mCurrentProgressUpdate = currentProgressUpdate;
    }

    private void setParams(long total, long current, String processString) {
      mTotalSize = total;
      mCurrentProgress = current;
      mProcessString = processString;
    }

    public void run() {
      if (mProgressUpdater != null) {
        mProgressUpdater.setMax(100.0f);
        mProgressUpdater.setVisibility(View.VISIBLE);
        // No process text with a positive total means the download phase. No text with a total of
        // 0 keeps the previous percentage.
        if (TextUtils.isEmpty(mProcessString) && mTotalSize > 0) {
          totalFileSize = mTotalSize;
          mProgressPercentage = getCurrentProgressPercentage(true);
        } else if (!TextUtils.isEmpty(mProcessString)){
          mProgressPercentage = getCurrentProgressPercentage(false);
        }

        mCurrentProgressUpdate.setText(getResources()
            .getString(R.string.download_screen_progress_text, mProgressPercentage, getTotalSizeInMB()));
        mProgressUpdater.setProgress((int) mProgressPercentage);
      }
    }

    private long getTotalSizeInMB() {
      // Whole megabytes, rounded down: 10485760 bytes gives 10, and anything under 1 MB gives 0.
      return totalFileSize / (1024 * 1024);
    }

    private long getCurrentProgressPercentage(boolean isDownloadProgress) {
      long percentage;
      if (isDownloadProgress) {
        // Download example: 5 of 10 gives 5 * 50 / 10 = 25. Processing example: 3 of 4 gives 50 +
        // 150 / 4 = 50 + 37 = 87, with integer division rounding down.
        percentage = (mCurrentProgress * 50 / mTotalSize);
      } else {
        percentage = 50 + (mCurrentProgress * 50 / mTotalSize);
      }
      FileLog.d(TAG, "mProgressPercentage :" + percentage
          + " Current Progress :" + mCurrentProgress + " Total Size :" + mTotalSize);
      return percentage;
    }
  }

  private ArrayList<String> getPendingPermissions(){
    ArrayList<String> permissions = new ArrayList<>();
    // Collects each of storage, coarse location and fine location not yet granted; an empty list
    // means nothing needs asking.
    if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
      permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
      permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    }
    if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
      permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }
    return permissions;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Code 105 comes from startDownloadFile and 106 from checkPermissionAndGoToTour. A denial only
    // shows a toast and leaves the screen as it is.
    if(requestCode == 105){
      if(isAllPermissionsGranted(grantResults)){
        startActualFileDownload();
      } else {
        Toast.makeText(this, getResources().getString(R.string.permission_denial_message), Toast.LENGTH_LONG).show();
      }
    } else if(requestCode == 106){
      if(isAllPermissionsGranted(grantResults)){
        goToTour(mTourContentName, mFeatures.isAutoPlayAudioEnabled());
      } else {
        Toast.makeText(this, getResources().getString(R.string.permission_denial_message), Toast.LENGTH_LONG).show();
      }
    }
  }

  private boolean isAllPermissionsGranted(int[] grantResults){
    // An empty result array, as when the request is interrupted, counts as not granted, and any
    // single denial makes the result false.
    boolean status = grantResults.length > 0;
    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) {
        status = false;
      }
    }
    return status;
  }

}
