/*
 * Shows one step of a mansion browsing flow in a RecyclerView, in one of three screen types set by
 * the fragment arguments. A row tap on the mansion type opens a mansion's languages, and on the
 * language type opens that language's tours. Rows come from tourList, which is built from the
 * application's mansion model and is the same list object ContentAdapter binds, so every
 * position-based method here indexes the adapter's rows. On the tour screen, each row's button
 * opens, buys or downloads a tour. Downloads run in DownloadService, whose results come back
 * through onReceiveResult and drive a per-download progress runnable, while mTourDownloading
 * blocks back navigation and disables every row button. Swipe actions delete a downloaded tour or
 * cancel a running one, and a finished purchase rebuilds the list.
 */
package com.belritix.smartmansions.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.MansionSelectionActivity;
import com.belritix.smartmansions.PopupActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.inapppurchase.InAppPurchaseCallback;
import com.belritix.smartmansions.inapppurchase.InAppPurchaseHandler;
import com.belritix.smartmansions.service.DownloadResultReceiver;
import com.belritix.smartmansions.service.DownloadService;
import com.belritix.smartmansions.tools.TourState;
import com.belritix.smartmansions.ui.SwipeController;
import com.belritix.smartmansions.ui.SwipeControllerActions;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IconResourceHelper;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TourSelectionFragment extends Fragment implements DownloadResultReceiver.Receiver,
        SwipeController.TourAvailableCallback, DialogInterface.OnCancelListener, InAppPurchaseCallback {

    /**
     * Argument keys read once in onCreate. The boolean under ALL_MANSION_ID makes the list combine
     * the tours of every mansion instead of filtering one mansion by language.
     */
    public static final String FRAGMENT_TYPE = "fragment_type";
    public static final String MANSION_ID = "mansion_id";
    public static final String LANGUAGE_ID = "language_id";
    public static final String ALL_MANSION_ID = "show_all_mansions";
    public static final String TAG = "TourSelectionView";
    /**
     * The three values stored under FRAGMENT_TYPE. They pick the header text, which parts of a
     * card are shown, what a row tap does and whether download controls and swipe actions exist.
     */
    public static final int FRAGMENT_TYPE_MANSIONS = 0;
    public static final int FRAGMENT_TYPE_LANGUAGES = 1;
    public static final int FRAGMENT_TYPE_TOURS = 2;
    private RecyclerView recyclerView;
    /**
     * Host activity, cached in onCreate and again in onViewCreated. Navigation and the purchase
     * callback cast it to MansionSelectionActivity, so those paths need that host.
     */
    private Activity mContext;
    private FeatureConfiguration mFeatures = null;
    private IconResourceHelper mIconResourceHelper;
    /**
     * Starts from the arguments, where a missing value gives 0, the mansion type. initTourList
     * changes it to FRAGMENT_TYPE_TOURS when no language was given and the mansion has exactly
     * one.
     */
    private int mFragmentType;
    private TMansion mMansion;
    private DialogFactory mDialogFactory;
    /**
     * mLanguageId is also filled in by initTourList when the single-language shortcut is taken.
     */
    private String mMansionId;
    private String mLanguageId;
    private DownloadResultReceiver mReceiver;
    private TextView mNavigationHeader;
    private TextView mNavigationTitle;
    private View mHeaderDivider;
    private ImageView mBackArrow;
    /**
     * Replaced for each download in startActualFileDownload and bound to that row's bar and text;
     * updateProgress uses it, so a download must have started first.
     */
    private DownloadProgressRunnable mDownloadProgressRunnable;
    /**
     * Holder kept across a storage permission request so the download can resume with the same
     * row.
     */
    private TourCardViewHolder mDownloadViewHolder;
    private ContentAdapter mAdapter;
    private SwipeController swipeController = null;
    /**
     * Set when a download is cancelled, and cleared by the failure result that follows, so only
     * that one failure shows no popup.
     */
    private boolean mSilentFailure = false;
    private boolean mShowAllMansionTours;
    /**
     * The rows shown, in adapter order. Fragment methods take adapter positions and index this
     * list, which stays valid because the adapter holds the same object or has it swapped in by
     * updateUi.
     */
    private List<TTour> tourList;
    /**
     * True from the start of a download until its finished or error result. While set, back is
     * ignored and every row button shows a disabled icon and is disabled.
     */
    private boolean mTourDownloading = false;
    /**
     * Cleared at the start of each bind and set again at the end of a tour-screen bind;
     * mStartAutoDownload keeps waiting while it is false.
     */
    private boolean bindFinished = true;
    /**
     * Created with the fragment, so it posts mStartAutoDownload to the looper of the thread that
     * created it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Tour whose row last reported the auto-download flag during a bind; mStartAutoDownload starts
     * this one.
     */
    private TTour mAutoDownloadTour;
    private InAppPurchaseHandler inAppPurchaseHandler;

    /**
     * Starts the download of mAutoDownloadTour once its row exists. The first try comes 1 s after
     * the bind that saw the flag; later tries come every 500 ms while a bind is under way or the
     * row has no holder. Clearing the tour's auto-download flag after starting stops later binds
     * from scheduling it again.
     */
    private final Runnable mStartAutoDownload = new Runnable() {
        @Override
        public void run() {
            FileLog.d(TAG, " mStartAutoDownload.run()");
            // The tour's row as it is now: the one kept from a bind may have been rebound since.
            TourCardViewHolder holder = (TourCardViewHolder) recyclerView.findViewHolderForAdapterPosition(
                    tourList.indexOf(mAutoDownloadTour));
            if(bindFinished && holder != null) {
                showProgress(false);
                // The row's adapter position picks which tour in tourList gets downloaded.
                onDownloadItemSelected(holder, mAutoDownloadTour.getMansionId());
                mAutoDownloadTour.setDownloading(true);
                mAutoDownloadTour.setAutoDownloadNow(false);
            }else {
                // Posting itself again keeps the wait going with no limit; only a finished bind
                // plus a found holder ends it.
                mHandler.postDelayed(mStartAutoDownload, 500);
            }
        }
    };
    /**
     * Builds the fragment with the purchase handler used by the row button's buy branch; arguments
     * are not set here.
     */
    public static TourSelectionFragment newInstance(InAppPurchaseHandler inAppPurchaseHandler) {
        TourSelectionFragment tourSelectionFragment = new TourSelectionFragment();
        tourSelectionFragment.setInAppPurchaseHandler(inAppPurchaseHandler);
        return tourSelectionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, as the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tour_selection_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments bundle, the type stays 0 (the mansion type), both ids stay null and
        // the single-mansion list is used.
        mContext = getActivity();
        if (getArguments() != null) {
            mFragmentType = getArguments().getInt(FRAGMENT_TYPE);
            mMansionId = getArguments().getString(MANSION_ID);
            mLanguageId = getArguments().getString(LANGUAGE_ID);
            mShowAllMansionTours = getArguments().getBoolean(ALL_MANSION_ID);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //get mansion model object from application
        if (!TextUtils.isEmpty(mMansionId)) {
            mMansion = ((SmartMansionApplication) mContext.getApplicationContext()).getSmartMansionApp().getMansion(mMansionId);
        } else {
            mMansion = null;
        }
        mContext = getActivity();
        //get mansion model object from application
        mMansion = ((SmartMansionApplication) mContext.getApplicationContext()).getSmartMansionApp().getMansion(mMansionId);

        //create Mansion Card content list
        recyclerView = view.findViewById(R.id.recycler_view);
        // The views are looked up before setBackArrowVisibility and initScreen, which both use
        // them.
        mNavigationHeader = view.findViewById(R.id.screen_navigation_header);
        mHeaderDivider = view.findViewById(R.id.header_divider);
        mNavigationTitle = view.findViewById(R.id.navigation_title);
        mBackArrow = view.findViewById(R.id.back_arrow);
        // Runs before initScreen, so it sees the fragment type from the arguments, not one
        // initTourList may switch to later.
        setBackArrowVisibility(view);
        initScreen();
    }

    private void setBackArrowVisibility(View view) {
        if (mBackArrow != null) {
            ///display back arrow false if it is mansion selection -> language selection -> tour selection
            int screenToDisplay = getResources().getInteger(R.integer.mansion_selection_landing_screen);
            if (2 == screenToDisplay
                    && mFragmentType == FRAGMENT_TYPE_LANGUAGES) {
                mBackArrow.setVisibility(View.GONE);
            }
            ///display back arrow false if it is mansion selection -> tour selection -> language selection
            else if (1 == screenToDisplay
                    && mFragmentType == FRAGMENT_TYPE_TOURS) {
                mBackArrow.setVisibility(View.GONE);
            } else {
                mBackArrow.setVisibility(View.VISIBLE);
                mBackArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The arrow does nothing during a download, matching the hardware back key
                        // handling below.
                        if (!mTourDownloading) {
                            mContext.onBackPressed();
                        }
                    }
                });
            }
        }
        if (view != null) {
            // The root view must hold focus to receive key events, otherwise the back listener
            // below is never called.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode,
                                     KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Returning true consumes back during a download; false lets the activity
                        // handle it as usual.
                        if (mTourDownloading) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    public void setInAppPurchaseHandler(InAppPurchaseHandler inAppPurchaseHandler) {
        this.inAppPurchaseHandler = inAppPurchaseHandler;
    }

    /**
     * Rebuilds tourList from the current mansion and language, or from all mansions, then swaps it
     * into the adapter. A purchase can change which tours are listed, because tours with a
     * licenced main tour are hidden.
     */
    private void updateUi() {
        FileLog.d(TAG, " update UI");
        if (mShowAllMansionTours) {
            initTourListForAllMansions();
        } else {
            initTourList();
        }
        // The checks cover a list that was empty at start, in which case initScreen set no adapter
        // and there is nothing to refresh.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ((ContentAdapter) recyclerView.getAdapter()).updateTourList(tourList);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
    private void showProgress(boolean loading) {
        // Shows or hides the shared please-wait dialog with this fragment as its cancel listener.
        // mDialogFactory is created in initTourSelectionView, so that must have run first.
        String loadingMsg = getResources().getString(R.string.please_wait);
        mDialogFactory.showProgressDialog(loadingMsg, loading, mContext, this);
    }

    /**
     * Builds the list before the views so that a type switch made by initTourList reaches the
     * adapter, the header and the swipe setup.
     */
    public void initScreen() {
        mIconResourceHelper = new IconResourceHelper(getResources(), mContext.getPackageName());
        mFeatures = new FeatureConfigurationImpl(getResources());
        if (mShowAllMansionTours) {
            initTourListForAllMansions();
        } else {
            initTourList();
        }
        // A null or empty list leaves the RecyclerView with no adapter and the header text unset.
        if (tourList != null && !tourList.isEmpty()) {
            initTourSelectionView(tourList);
        }
        // Only the tour screen listens for purchase completion, which calls onPurchaseFinished to
        // rebuild the list.
        if(mFragmentType == FRAGMENT_TYPE_TOURS) {
            ((MansionSelectionActivity)mContext).setInAppPurchaseCallback(this);

        }

    }

    private void initTourSelectionView(List<TTour> list) {

        // The adapter receives the same list object as tourList, not a copy, and a type that
        // initTourList may already have changed.
        mAdapter = new ContentAdapter(recyclerView.getContext(), list, mFragmentType);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mDialogFactory = new DialogFactory();
        if (FRAGMENT_TYPE_LANGUAGES == mFragmentType) {
            mNavigationHeader.setText(R.string.language_select_header_text);
            mNavigationHeader.setVisibility(View.VISIBLE);
            // The title shows the mansion id string as it is, not a looked-up name.
            mNavigationTitle.setText(mMansionId);
            mNavigationTitle.setVisibility(View.VISIBLE);
        } else if (FRAGMENT_TYPE_TOURS == mFragmentType) {
            if (mShowAllMansionTours) {
                mNavigationHeader.setText(R.string.type_select_header_text);
                mNavigationHeader.setVisibility(View.VISIBLE);
                mHeaderDivider.setVisibility(View.VISIBLE);
                mNavigationTitle.setVisibility(View.GONE);
            } else {
                mNavigationHeader.setText(R.string.type_select_header_text);
                mNavigationHeader.setVisibility(View.VISIBLE);
                if (getResources().getBoolean(R.bool.enable_full_title_for_tour_screen)) {
                    // The full title formats both ids into the resource string; the short one
                    // formats only the mansion id.
                    mNavigationTitle.setText(getResources().getString(R.string.type_select_header_full_title, mMansionId, mLanguageId));
                } else {
                    mNavigationTitle.setText(getResources().getString(R.string.type_select_header_title, mMansionId));
                }
                mNavigationTitle.setVisibility(View.VISIBLE);
            }
            // Swipe actions are attached only on the tour screen.
            initSwipeMenuItems();
        }
    }

    private void initSwipeMenuItems(){
        // The controller asks this fragment, as its TourAvailableCallback, for each row's state. A
        // right-button press then asks to delete an available tour or to cancel a downloading one;
        // any other state does nothing.
        swipeController = new SwipeController(mContext, new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position, TourState status) {
                if (status == TourState.AVAILABLE) {
                    showDeleteConfirmationPopup(position);
                } else if (status == TourState.DOWNLOADING) {
                    showCancelConfirmationPopup(position);
                }
            }
        },this,false
        );

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeController);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The decoration lets the controller draw its swipe buttons on every RecyclerView draw
        // pass.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });
    }

    /**
     * Cancel listener for the please-wait dialog; it closes that dialog and nothing else.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, "TourSelectionViewonCancel called for progress dialog");
        dialog.dismiss();
        dialog.cancel();
    }

    /**
     * Tour-type taps do nothing here, since the tour screen acts only through each row's button.
     */
    public void onCardItemSelected(int adapterPosition) {
        FileLog.d(TAG, "onCardItemSelected :" + adapterPosition + "mFragmentType " + mFragmentType);
        if (FRAGMENT_TYPE_LANGUAGES == mFragmentType) {
            goToSelectTours(adapterPosition);
        } else if (mFragmentType == FRAGMENT_TYPE_MANSIONS) {
            goToSelectLanguages(adapterPosition);
        }
    }

    private void goToSelectLanguages(int adapterPosition) {
        // The position indexes the application's mansion array directly, so the rows must follow
        // that array's order.
        List<TMansion> mansionList = ((SmartMansionApplication) mContext.getApplicationContext()).getSmartMansionApp().getMansionArray();
        if (mansionList != null && MansionSelectionActivity.class.isInstance(mContext) &&
                mansionList.get(adapterPosition) != null) {
            ((MansionSelectionActivity) mContext).goToSelectLanguages(mansionList.get(adapterPosition).getMansionId(), false);
        }
    }

    public void onDownloadItemSelected(TourCardViewHolder viewHolder, String mansionId) {
        FileLog.d(TAG, "onDownloadItemSelected :");
        // Downloads can start only from the tour screen; other types ignore the call.
        if (FRAGMENT_TYPE_TOURS == mFragmentType) {
            checkPermissionAndStartFileDownload(viewHolder, mansionId);
        }
    }

    /**
     * Asks for any missing storage permission before downloading. The holder is kept so
     * onRequestPermissionsResult can resume with it. That resume takes the mansion id of the
     * holder's tour, as the mansionId passed in is.
     */
    public void checkPermissionAndStartFileDownload(TourCardViewHolder holder, String mansionId) {
        // Only the external storage write permission is checked. Request code 105 ties the user's
        // answer back to onRequestPermissionsResult.
        ArrayList<String> pendingPermissions = getPendingPermissions();
        if (!pendingPermissions.isEmpty()) {
            String[] rawPermissions = pendingPermissions.toArray(new String[pendingPermissions.size()]);
            mDownloadViewHolder = holder;
            requestPermissions(rawPermissions, 105);
        } else {
            startActualFileDownload(holder, mansionId);
        }
    }

    private void goToSelectTours(int adapterPosition) {
        if (mContext != null) {
            if (MansionSelectionActivity.class.isInstance(mContext)) {
                ((MansionSelectionActivity) mContext).goToSelectTour(mMansionId, tourList.get(adapterPosition).getLanguage(), false);
            }
        }
    }

    /**
     * Clears the global and per-tour download flags, then rebinds every row so buttons come back
     * enabled and the failed row hides its progress view.
     */
    private void handleDownloadFailure(int fileListPosition) {
        mTourDownloading = false;
        TTour currentTour = tourList.get(fileListPosition);
        if (
                currentTour != null) {
            currentTour.setDownloading(false);

        }
        if (mAdapter != null) {

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the tour only when its content now exists; otherwise nothing changes, and the tour's
     * downloading flag is cleared only on the opening path.
     */
    private void goToDownloadedTour(int position) {
        TTour currentTour = tourList.get(position);
        if (mContext != null && MansionSelectionActivity.class.isInstance(mContext) && currentTour != null &&
                isContentAvailable(currentTour.getContentPath())) {
            currentTour.setDownloading(false);
            ((MansionSelectionActivity) mContext).goToSelectTours(currentTour.getMansionId(), currentTour.getName(), currentTour.isDemoTour());
        }
    }

    /**
     * Reads the row's current position from the holder; that position picks the tour in tourList
     * and is sent to the service.
     */
    public void startActualFileDownload(final TourCardViewHolder viewHolder, final String mansionId) {
        int adapterPosition = viewHolder.getAdapterPosition();
        // A null tour or an empty download path returns before any state or view changes.
        if (tourList.get(adapterPosition) == null
                || TextUtils.isEmpty(tourList.get(adapterPosition).getDownloadPath())) {
            return;
        }
        // A new runnable is bound to this row's bar and text. Its fields start at zero, so the
        // update on the next line shows 0 percent and 0 MB.
        mDownloadProgressRunnable = new DownloadProgressRunnable(viewHolder.downloadProgressBar, viewHolder.downloadProgressText);
        updateProgress(0, 0, null);
        tourList.get(adapterPosition).setDownloading(true);
        mTourDownloading = true;
        // Rebinding every row hides this row's button behind its progress view and disables the
        // buttons of the others.
        mAdapter.notifyDataSetChanged();
        String filePath = tourList.get(adapterPosition).getDownloadPath();
        // The archive is saved under <storage>/download, and the service is told to place content
        // under <storage>/<mansionId>.
        String downloadFolderPath = SmartMansion.getContentStoragePath() + "/download";
        String storagePath = SmartMansion.getContentStoragePath() + "/" + mansionId;
        File downloadFolder = new File(downloadFolderPath);
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs();
        }
        // substring keeps the last '/', so 'a/b/tour.zip' gives '/tour.zip' and the path
        // '<storage>/download//tour.zip', which java.io.File collapses to one slash. A path with
        // no '/' makes substring(-1) throw.
        File localFile = new File(downloadFolder.getAbsolutePath() + "/" + filePath.substring(filePath.lastIndexOf("/")));
        // The receiver delivers results through a Handler on the calling thread's looper, so
        // onReceiveResult runs on that thread.
        mReceiver = new DownloadResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("fileftpurl", filePath);
        intent.putExtra("receiver", mReceiver);
        intent.putExtra("filepath", localFile.getAbsolutePath());
        // The row position travels with the request and returns in finished and error results,
        // where it indexes tourList again.
        intent.putExtra("filepositioninlist", adapterPosition);
        intent.putExtra("savepath", storagePath);
        mContext.startService(intent);

    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            // progress update
            case DownloadService.STATUS_RUNNING:
                // progress[0] is the current amount and progress[1] the total, both as decimal
                // strings; a non-empty process string marks the phase after downloading.
                String[] progress = resultData.getStringArray("progress");
                String process = resultData.getString("process");

                if (!TextUtils.isEmpty(process) && progress != null) {
                    updateProgress(Integer.parseInt(progress[0]), Integer.parseInt(progress[1]), process);
                } else if (progress != null && progress[0] != null && progress[1] != null) {
                    updateProgress(Integer.parseInt(progress[0]), Integer.parseInt(progress[1]), null);
                }
                break;
            // download finished
            case DownloadService.STATUS_FINISHED:
                if (resultData != null) {
                    // The position sent at the start of the download picks the tour to open.
                    goToDownloadedTour(resultData.getInt("filepositioninlist"));
                    if (mAdapter != null) {
                        // The global flag is cleared, and rows rebound, only when an adapter
                        // exists.
                        mTourDownloading = false;
                        mAdapter.notifyDataSetChanged();
                    }
                }

                break;
            // download failed
            case DownloadService.STATUS_ERROR:
                // After a user cancel, the failure result from the stopped service comes back
                // silently. The flag is used up by this one failure.
                if (!mSilentFailure) {
                    showFailurePopup();
                }
                mSilentFailure = false;
                updateProgress(0, 0, null);
                if (resultData != null) {
                    handleDownloadFailure(resultData.getInt("filepositioninlist"));
                }


                break;
        }

    }

    /**
     * Loads the values into the current runnable and runs it with runOnUiThread, which runs it at
     * once on the UI thread or posts it there from any other thread.
     */
    public void updateProgress(int currentSize, int totalSize, String process) {
        mDownloadProgressRunnable.setParams(totalSize, currentSize, process);
        mContext.runOnUiThread(mDownloadProgressRunnable);
    }

    /**
     * Asks AssetManagerUtil, built on the application context, whether the content path exists.
     * Each tour-row bind and each swipe state query calls this.
     */
    public boolean isContentAvailable(String contentPath) {
        AssetManagerUtil assetMgr = new AssetManagerUtil(mContext.getApplicationContext());
        return assetMgr.exists(contentPath);

    }

    private void showDeleteConfirmationPopup(final int position) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup alertTitleLayout;
        alertTitleLayout = (ViewGroup) inflater.inflate(R.layout.
                layout_delete_tour_popup, null);

        TextView popupTitle = alertTitleLayout.findViewById(R.id.popup_title);
        Button popupPositiveButton = alertTitleLayout.findViewById(R.id.switch_on);
        Button popupNegativeButton = alertTitleLayout.findViewById(R.id.switch_off);
        // The position was captured when the swipe button was pressed, so it indexes tourList as
        // it stood then.
        String deleteTourTitle = tourList.get(position).getDisplayName();
        // A missing display name formats the title with an empty string instead.
        if (!TextUtils.isEmpty(deleteTourTitle)) {
            popupTitle.setText(getResources().getString(R.string.
                    popup_delete_tour_tittle_text, deleteTourTitle));
        } else {
            popupTitle.setText(getResources().getString(R.string.
                    popup_delete_tour_tittle_text, ""));
        }

        AlertDialog.Builder confirmationPopup = new AlertDialog.Builder(mContext);
        confirmationPopup.setView(alertTitleLayout);
        final Dialog deleteTourAlert = confirmationPopup.create();
        // Called before show so the dialog is drawn without a title bar.
        deleteTourAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupPositiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FileLog.d(TAG, "On Click Delete Tour");
                // The row is refreshed only if deleteContent reports the file deleted.
                deleteContent(tourList.get(position), position);
                deleteTourAlert.dismiss();

            }
        });
        popupNegativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FileLog.d(TAG, "On Click cancel delete tour");

                deleteTourAlert.dismiss();
            }
        });
        // Returning true consumes every key while the dialog is up; only back acts, by dismissing.
        deleteTourAlert.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    deleteTourAlert.dismiss();
                }
                return true;
            }
        });
        deleteTourAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                deleteTourAlert.dismiss();
            }
        });

        // On API 20 and below, the window background is set to transparent behind the custom
        // layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && deleteTourAlert.getWindow() != null) {
            deleteTourAlert.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));
        }
        deleteTourAlert.show();
    }

    private void showCancelConfirmationPopup(final int position) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup alertTitleLayout;
        alertTitleLayout = (ViewGroup) inflater.inflate(R.layout.
                layout_cancel_download_popup, null);

        Button popupPositiveButton = alertTitleLayout.findViewById(R.id.switch_on);
        Button popupNegativeButton = alertTitleLayout.findViewById(R.id.switch_off);

        AlertDialog.Builder confirmationPopup = new AlertDialog.Builder(mContext);
        confirmationPopup.setView(alertTitleLayout);
        final Dialog cancelDownloadAlert = confirmationPopup.create();
        cancelDownloadAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupPositiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FileLog.d(TAG, "On Click OK to cancel download of tour");
                // Only this tour's flag is cleared here; mTourDownloading stays set until the
                // service's error or finished result clears it.
                if (tourList != null && tourList.get(position) != null) {
                    tourList.get(position).setDownloading(false);
                }
                // Marks the coming failure result as silent and sends the stop broadcast.
                onCancelPressed();
                cancelDownloadAlert.dismiss();

            }
        });
        popupNegativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FileLog.d(TAG, "On Click cancel to cancel download of tour");

                cancelDownloadAlert.dismiss();
            }
        });
        cancelDownloadAlert.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancelDownloadAlert.dismiss();
                }
                return true;
            }
        });
        cancelDownloadAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelDownloadAlert.dismiss();
            }
        });

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && cancelDownloadAlert.getWindow() != null) {
            cancelDownloadAlert.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));
        }
        cancelDownloadAlert.show();
    }

    /**
     * A null tour is ignored. notifyItemChanged rebinds just that row, whose button for a licensed
     * tour switches from the select icon to the download icon, as the content is gone.
     */
    public void deleteContent(TTour tourToDelete, int position) {
        if (tourToDelete == null) {
            return;
        }
        AssetManagerUtil assetMgr = new AssetManagerUtil(mContext.getApplicationContext());
        boolean deleted = assetMgr.deleteFile(tourToDelete.getContentPath());
        if (mAdapter != null && deleted) {
            mAdapter.notifyItemChanged(position);
        }

    }

    /**
     * Order decides the state: a demo tour is never AVAILABLE or DOWNLOADING, so it gets no swipe
     * action, and existing content wins over the downloading flag. Example: a non-demo tour with
     * content and isDownloading true reports AVAILABLE.
     */
    @Override
    public TourState getTourAvailableStatus(int position) {
        if (tourList != null && !tourList.isEmpty() && tourList.get(position) != null) {
            TTour tour = tourList.get(position);
            if (tour.isDemoTour()) {
                return TourState.NOT_AVAILABLE;
            } else if (isContentAvailable(tour.getContentPath())) {
                return TourState.AVAILABLE;
            } else if (tour.isDownloading()) {
                return TourState.DOWNLOADING;
            } else {
                return TourState.NOT_AVAILABLE;
            }

        }
        return TourState.NOT_AVAILABLE;
    }

    /**
     * Holds the last values from setParams and applies them to one row's bar and text when run;
     * each download gets its own instance.
     */
    private class DownloadProgressRunnable implements Runnable {
        private long mTotalSize;
        private long mCurrentProgress;
        /**
         * Total kept from the download phase, so the MB shown stays the download size while the
         * later phase is reported.
         */
        private long totalFileSize;
        private long mProgressPercentage;
        private String mProcessString;
        private SeekBar mProgressUpdater;
        private TextView mCurrentProgressUpdate;

        private DownloadProgressRunnable(SeekBar progressUpdater, TextView currentProgressUpdate) {
            this.mProgressUpdater = progressUpdater;
            this.mCurrentProgressUpdate = currentProgressUpdate;
        }

        private void setParams(long totalSize, long currentProgress, String process) {
            this.mTotalSize = totalSize;
            this.mCurrentProgress = currentProgress;
            this.mProcessString = process;
        }

        @Override
        public void run() {
            if (mProgressUpdater != null) {

                // The bar always spans 0 to 100, matching the percentages below.
                mProgressUpdater.setMax(100);
                mProgressUpdater.setVisibility(View.VISIBLE);
                // No process string with a positive total means download progress; any process
                // string means the second phase; neither keeps the previous percentage.
                if (TextUtils.isEmpty(mProcessString) && mTotalSize > 0) {
                    totalFileSize = mTotalSize;
                    mProgressPercentage = getCurrentProgressPercentage(true);

                } else if (!TextUtils.isEmpty(mProcessString)) {
                    mProgressPercentage = getCurrentProgressPercentage(false);
                }
                // The text is formatted with the percentage and the total from getTotalSizeInMB.
                mCurrentProgressUpdate.setText(mContext.getResources().getString(R.string.download_screen_progress_text, mProgressPercentage, getTotalSizeInMB()));
                mProgressUpdater.setProgress((int) mProgressPercentage);
            }
        }

        private long getTotalSizeInMB() {
            // Divides by 2^20 and truncates: 15,728,640 gives 15, and 1,000,000 gives 0.
            return totalFileSize / 1048576L;
        }

        // download fills the first half of the bar, the following process the second half
        private long getCurrentProgressPercentage(boolean isDownloadingProgress) {
            // Example: 5,000 of 10,000 downloaded gives 25; in the second phase, 3 of 4 gives 150
            // / 4 = 37, plus 50 = 87, using integer division.
            long progressPercentageTemp = 0;
            if (isDownloadingProgress) {
                progressPercentageTemp = (mCurrentProgress * 50L) / mTotalSize;
            } else {
                progressPercentageTemp = ((mCurrentProgress * 50L) / mTotalSize) + 50L;
            }

            FileLog.d(TAG, "mProgressPercentage :" + progressPercentageTemp + " Current Progress :" + mCurrentProgress + " Total Size :" + mTotalSize);

            return progressPercentageTemp;
        }
    }


    /**
     * The flag is set before the broadcast so the error result that follows stays silent. The
     * intent carries only the action "stop", with no target set.
     */
    public void onCancelPressed() {
        mSilentFailure = true;
        Intent intent = new Intent();
        intent.setAction("stop");
        mContext.sendBroadcast(intent);
    }

    private void showFailurePopup() {
        FileLog.d(TAG, "showFailurePopup ");
        // getResources needs the fragment to be attached, hence the isAdded check.
        if (mContext != null && isAdded()) {
            PopupActivity.launchPopup(mContext, getResources().
                            getString(R.string.popup_download_tour_content_status_text),
                    true, R.string.popup_download_tour_content_message_text, 0,
                    R.string.popup_button_ok, PopupActivity.REQUEST_CODE_MESSAGE);
        }

    }

    /**
     * Binds TTour rows into TourCardViewHolder cards. It keeps its own list reference, swapped by
     * updateTourList, and reads fragment state such as mTourDownloading, mIconResourceHelper and
     * mAutoDownloadTour during binds.
     */
    public class ContentAdapter
            extends RecyclerView.Adapter<TourCardViewHolder> {
        /**
         * Shadows the fragment's mContext. The row button's click handler uses this one, cast to
         * MansionSelectionActivity, so the RecyclerView's context must be that activity.
         */
        private Context mContext;
        List<TTour> list;
        private int fragmentType;

        private ContentAdapter(Context context, List<TTour> mansionCardlist, int fragmentType) {
            this.mContext = context;
            this.list = mansionCardlist;
            this.fragmentType = fragmentType;
        }

        private void updateTourList(List<TTour> list) {
            this.list = list;
        }

        @Override
        public TourCardViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
            return new TourCardViewHolder(LayoutInflater.from(
                    parent.getContext()), parent, fragmentType);
        }

        @Override
        public void onBindViewHolder(final TourCardViewHolder holder, int adapterPosition) {
            bindFinished = false;
            // The position passed in is replaced by the holder's current one before the list is
            // indexed.
            adapterPosition = holder.getAdapterPosition();

            //get data model position
            TTour tour = null;
            if (list != null && !list.isEmpty()) {
                tour = list.get(adapterPosition);
            }
            if (tour == null) {
                return; //incoming model object is empty
            }
            if (!TextUtils.isEmpty(tour.getDisplayName())) {
                holder.title.setText(tour.getDisplayName());
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            // The adapter's own type picks icon and description, while mFragmentType below picks
            // the download controls; both hold the same value because the adapter is built after
            // initTourList.
            if (FRAGMENT_TYPE_LANGUAGES == fragmentType) {
                holder.image.setImageResource(
                        mIconResourceHelper.getDrawableIdentifier(tour.getLanguageIconName())
                );
                holder.languageImage.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(tour.getLanguageDescription())) {
                    holder.description.setText(tour.getLanguageDescription());
                    holder.description.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setVisibility(View.GONE);
                }
            } else if (FRAGMENT_TYPE_TOURS == fragmentType) {
                holder.image.setImageResource(
                        mIconResourceHelper.getDrawableIdentifier(tour.getIcon())
                );

                if (!TextUtils.isEmpty(tour.getIntroduction())) {
                    holder.description.setText(tour.getIntroduction());
                    holder.description.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setVisibility(View.GONE);
                }
            }
            // Rows of a downloading tour get no new tap listener during this bind.
            if (!tour.isDownloading()) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCardItemSelected(holder.getAdapterPosition());
                    }
                });
            }
            if (FRAGMENT_TYPE_TOURS == mFragmentType) {
                if (tour.isLicenceAvailable()) {
                    // Licensed tours with content show the select icon and licensed tours without
                    // content the download icon; unlicensed tours show their fee icon. A running
                    // download swaps in disabled icons. The content description set here is what
                    // the click handler tests.
                    if (isContentAvailable(tour.getContentPath())) {
                        if (mTourDownloading) {
                            holder.download.setBackgroundResource(R.drawable.icon_select_disabled);
                        } else {
                            holder.download.setBackgroundResource(R.drawable.icon_select);
                        }
                        holder.download.setContentDescription(getResources().getString(R.string.downloaded_button_text));
                    } else {
                        if (mTourDownloading) {
                            holder.download.setBackgroundResource(R.drawable.icon_download_disabled);
                        } else {
                            holder.download.setBackgroundResource(R.drawable.icon_download);
                        }
                        holder.download.setContentDescription(getResources().getString(R.string.download_button_text));
                    }
                } else {
                    holder.download.setBackgroundResource(
                            mIconResourceHelper.getDrawableIdentifier(tour.getLicenseFeesIcon())
                    );
                    holder.download.setContentDescription(getResources().getString(R.string.purchase_button_text));
                }
                final TTour currentTour = tour;
                // A running download disables the button on every row, not just the downloading
                // one.
                boolean enableDownloadButton = !mTourDownloading;
                // Each bind of an auto-download row moves the start to 1 s later, until the start
                // clears the flag. The progress dialog covers the wait.
                if(tour.isAutoDownloadNow()){
                    showProgress(true);
                    mAutoDownloadTour = tour;
                    mHandler.removeCallbacks(mStartAutoDownload);
                    mHandler.postDelayed(mStartAutoDownload, 1000);
                }
                // A downloading row hides its button and shows the progress view in its place.
                if (tour.isDownloading()) {
                    holder.download.setVisibility(View.GONE);
                    holder.download.setEnabled(enableDownloadButton);
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                } else {
                    holder.download.setVisibility(View.VISIBLE);
                    holder.download.setEnabled(enableDownloadButton);
                    holder.downloadProgress.setVisibility(View.GONE);
                }
                holder.download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Branches on the content description set during the bind: downloaded
                        // opens the tour, purchase starts a buy for this screen's mansion id, and
                        // anything else downloads. Changing those strings or descriptions changes
                        // what a tap does.
                        if (TextUtils.equals(getResources().getString(R.string.downloaded_button_text), holder.download.getContentDescription())) {
                            ((MansionSelectionActivity) mContext).goToSelectTours(currentTour.getMansionId(),
                                    currentTour.getName(), currentTour.isDemoTour());
                        } else if (TextUtils.equals(getResources().getString(R.string.purchase_button_text), holder.download.getContentDescription())) {
                            inAppPurchaseHandler.buyTour(mMansionId, currentTour.getName(), TourSelectionFragment.this);
                        } else {
                            onDownloadItemSelected(holder, currentTour.getMansionId());
                        }
                    }
                });
                // Reached only on the tour screen, after all controls are set.
                bindFinished = true;
            }
        }



        @Override
        public int getItemCount() {
            // Zero rows when no list is held.
            return (list != null) ? list.size() : 0;
        }

        public List<TTour> getData() {
            return list;
        }
    }

    /**
     * One card layout serves all three types; the constructor shows the parts each type uses.
     */
    private class TourCardViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView description;
        private ImageView image;
        private ImageView languageImage;
        private Button download;
        private LinearLayout downloadProgress;
        private TextView downloadProgressText;
        private SeekBar downloadProgressBar;


        private TourCardViewHolder(LayoutInflater inflater, ViewGroup viewGroup, int fragmentType) {
            super(inflater.inflate(R.layout.card_items, viewGroup, false));
            title = itemView.findViewById(R.id.card_title);
            TypefaceUtils.setTypeFace(title, Typeface.NORMAL);
            description = itemView.findViewById(R.id.card_description);
            TypefaceUtils.setTypeFace(description, Typeface.NORMAL);
            image = itemView.findViewById(R.id.card_image);
            languageImage = itemView.findViewById(R.id.card_language_image);
            download = itemView.findViewById(R.id.item_download_button);
            TypefaceUtils.setTypeFace(download, Typeface.NORMAL);
            downloadProgress = itemView.findViewById(R.id.item_downloading_progress);
            downloadProgressBar = itemView.findViewById(R.id.download_progress_bar);
            if (downloadProgressBar != null) {
                // Consuming every touch keeps the user from dragging the progress bar.
                downloadProgressBar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
            }
            downloadProgressText = itemView.findViewById(R.id.progress_bar_progress_text);
            TypefaceUtils.setTypeFace(downloadProgressText, Typeface.NORMAL);

            if (FRAGMENT_TYPE_MANSIONS == fragmentType) {
                title.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
            } else if (FRAGMENT_TYPE_LANGUAGES == fragmentType) {
                languageImage.setVisibility(View.VISIBLE);
            } else if (FRAGMENT_TYPE_TOURS == fragmentType) {
                download.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the permissions still to request; the list is empty once storage writing is granted.
     */
    private ArrayList<String> getPendingPermissions() {
        ArrayList<String> lDependentPermissions = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lDependentPermissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return lDependentPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to the storage request made in checkPermissionAndStartFileDownload are
        // handled.
        if (requestCode == 105) {
            boolean isAllChecksPassed = isAllPermissionsGranted(grantResults);
            // A denial only shows a toast; no tour is marked as downloading.
            if (!isAllChecksPassed) {
                Toast.makeText(mContext, getResources().getString(R.string.permission_denial_message), Toast.LENGTH_LONG).show();
            } else {
                startActualFileDownload(mDownloadViewHolder, tourList.get(mDownloadViewHolder.getAdapterPosition()).getMansionId());
            }
        }
    }

    private boolean isAllPermissionsGranted(int[] grantResults) {
        boolean isAllChecksPassed = false;
        for (int lResult : grantResults) {
            isAllChecksPassed = (lResult == PackageManager.PERMISSION_GRANTED);
        }
        return isAllChecksPassed;
    }

    /**
     * With no language given, the number of languages decides: none or several shows the mansion's
     * language list as rows, while exactly one skips that step and turns this into the tour screen
     * for that language.
     */
    private void initTourList() {
        if (TextUtils.isEmpty(mLanguageId)) {
            List<String> languageList = mMansion.getTourLanguagesList();
            if (languageList == null || languageList.isEmpty() || languageList.size() > 1) {
                tourList = mMansion.getTourLanguageList();
                return;
            }
            mFragmentType = FRAGMENT_TYPE_TOURS;
            mLanguageId = languageList.get(0);
            List<TTour> mainTourList = mMansion.findToursByLanguage(mLanguageId);
            tourList = new ArrayList<>();
            // A tour with no main tour is kept, one whose main tour is not found is dropped, and
            // one whose main tour exists is kept only if that main tour has no licence. Example:
            // tours A and B, with B's main tour A: a licensed A gives [A], an unlicensed A gives
            // [A, B].
            for (TTour tour : mainTourList) {
                String mainTourName = tour.getMainTourName();
                if (TextUtils.isEmpty(mainTourName)) {
                    tourList.add(tour);
                    continue;
                }

                if (mMansion.getTourByName(mainTourName) == null) {
                    continue;
                }
                if (!mMansion.getTourByName(mainTourName).isLicenceAvailable()) {
                    tourList.add(tour);
                }
            }
        } else {
            // Same filter, for the language given in the arguments.
            List<TTour> languageTourList = mMansion.findToursByLanguage(mLanguageId);

            tourList = new ArrayList<>();

            for (TTour tour : languageTourList) {
                String mainTourName = tour.getMainTourName();
                if (TextUtils.isEmpty(mainTourName)) {
                    tourList.add(tour);
                    continue;
                }

                if (mMansion.getTourByName(mainTourName) == null) {
                    continue;
                }
                if (!mMansion.getTourByName(mainTourName).isLicenceAvailable()) {
                    tourList.add(tour);
                }
            }

        }
    }

    /**
     * Concatenates every mansion's tours in array order with no licence filter; a null or empty
     * array leaves tourList as it was.
     */
    private void initTourListForAllMansions() {
        ArrayList<TMansion> mansionArrayList = ((SmartMansionApplication) mContext.getApplication()).getSmartMansionApp().getMansionArray();
        if (mansionArrayList != null && !mansionArrayList.isEmpty()) {
            tourList = new ArrayList<>();
            for (TMansion mansion : mansionArrayList) {
                tourList.addAll(mansion.getTourList());
            }
        }
    }

    /**
     * Rebuilds the rows so a licence gained by the purchase changes the listed tours and buttons
     * at once.
     */
    @Override
    public void onPurchaseFinished() {
        updateUi();
    }
}
