/*
 * Shows a list of downloadable tours and drives their downloads. Each row takes one of four
 * states, chosen from flags on its DownloadTourListItem: download unavailable, downloading with
 * progress, downloadable, or downloaded with delete controls. Tapping download checks runtime
 * permissions, marks every other row disabled, and starts DownloadService with a
 * DownloadResultReceiver whose callbacks come back to onReceiveResult. There the flags are updated
 * and notifyDataSetChanged re-renders the rows. Progress is painted by one shared
 * DownloadProgressRunnable posted to the UI thread. setupView re-points its target views as rows
 * are recycled, so only the row at mDownloadingPosition receives progress.
 */
package com.belritix.smartmansions.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.PopupActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.service.DownloadResultReceiver;
import com.belritix.smartmansions.service.DownloadService;
import com.belritix.smartmansions.utils.DownloadTourListItem;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as the click listener for every row control and as the receiver for service results. Both
 * paths end by changing flags in mListData and refreshing the list.
 */
public class DownloadToursListAdapter extends ArrayAdapter<DownloadTourListItem>
        implements View.OnClickListener, DownloadResultReceiver.Receiver {

    /**
     * Sentinel for mDownloadingPosition that no valid list index can equal, so no row matches it
     * until a download has started.
     */
    private final static int NOT_DOWNLOADING = -1;
    public static final String TAG = "DownloadToursList :-";
    /**
     * Row views cached as the convertView tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView mMansionName;
        SeekBar mDownloadProgressBar;
        RelativeLayout mDeleteContentLayout;
        TextView mDownloadProgressText;
        LinearLayout mProgressLayout;
        Button mDownloadText;
        ImageView mDeleteTourButton;
        Button mDeleteTourText;
        /**
         * Index into mListData that setDownloadedView and setDownloadView use to read the item.
         * getView rewrites it on every call because a recycled row may now show a different item.
         */
        int mListPosition;
    }

    /**
     * Snapshot attached to clickable row views so onClick knows which item was tapped. title is
     * the item label, used as the tour name for host lookups, and displayTitle is the label shown
     * to the user.
     */
    public class ViewTag {
        int position;
        SeekBar progress;
        String title;
        String displayTitle;
        TextView progressText;

        /**
         * Position -1 means no item. progressText and displayTitle keep their null defaults.
         */
        public ViewTag() {
            this.position = -1;
            this.progress = null;
            this.title = null;
        }

        public ViewTag(int position, SeekBar progressBar, TextView progressText, String title, String displayTitle) {
            this.position = position;
            this.progress = progressBar;
            this.title = title;
            this.progressText = progressText;
            this.displayTitle = displayTitle;
        }
    }

    /**
     * Holds the latest progress values and the bar and text to paint them into. updateProgress
     * calls setParams and then posts this object, so each run paints the most recent values.
     * setupView may null the target views when their row is rebound to another item.
     */
    private class DownloadProgressRunnable implements Runnable {
        private SeekBar mProgressUpdater;
        private long mCurrentProgress;
        private TextView mCurrentProgressUpdate;
        private String mProcessString;
        private long mProgressPercentage;
        private long mTotalSize;
        /**
         * Size of the download phase, kept once the process phase begins so the megabyte figure
         * stays that of the downloaded file.
         */
        private long totalFileSize;

        private DownloadProgressRunnable(SeekBar progressBar, TextView progressText) {
            this.mProgressUpdater = progressBar;
            this.mCurrentProgressUpdate = progressText;
        }

        /**
         * Takes total before current, the reverse of updateProgress's argument order.
         */
        private void setParams(long totalSize, long currentProgress, String process) {
            this.mTotalSize = totalSize;
            this.mCurrentProgress = currentProgress;
            this.mProcessString = process;
        }

        @Override
        public void run() {
            // Skips painting entirely when the downloading row's bar has been detached by
            // setupView.
            if(mProgressUpdater != null) {
                mProgressUpdater.setMax(100);
                mProgressUpdater.setVisibility(View.VISIBLE);
                // An empty process string means the download phase. A zero total, as in the
                // initial updateProgress(0, 0, null), leaves the previous percentage unchanged,
                // which is 0 for a new runnable.
                if (TextUtils.isEmpty(mProcessString)) {
                    if (mTotalSize > 0) {
                        totalFileSize = mTotalSize;
                        mProgressPercentage = getCurrentProgressPercentage(true);
                    }
                } else {
                    // A non-empty process string means the second phase, whose percentage is
                    // offset by 50.
                    mProgressPercentage = getCurrentProgressPercentage(false);
                }
                // The format resource receives the whole-number percentage and the size in whole
                // megabytes.
                mCurrentProgressUpdate.setText(mContext.getResources().getString(R.string.download_screen_progress_text,
                        mProgressPercentage, getTotalSizeInMB()));
                mProgressUpdater.setProgress((int) mProgressPercentage);
            }
        }

        private long getTotalSizeInMB() {
            // Integer division truncates, so 5,500,000 bytes shows as 5.
            return totalFileSize / (1024*1024);
        }

        // The download fills the first half of the bar, the reported process step the second half.
        private long getCurrentProgressPercentage(boolean isDownloadingPhase) {
            // Multiplying before dividing keeps integer precision. For example, 30,000,000 of
            // 60,000,000 bytes gives 25, and process step 3 of 4 gives 150 / 4 = 37, plus 50, so
            // 87.
            long percentage;
            if(isDownloadingPhase) {
                percentage = mCurrentProgress * 50 / mTotalSize;
            } else {
                percentage = ((mCurrentProgress * 50) / mTotalSize) + 50;
            }
            FileLog.d(TAG, "mProgressPercentage :" + percentage + " Current Progress :" + mCurrentProgress
                    + " Total Size :" + mTotalSize);
            return percentage;
        }
    }

    /**
     * Set true on STATUS_STARTED and STATUS_RUNNING and false on STATUS_FINISHED and STATUS_ERROR.
     * Read through isDownloadInProgress().
     */
    private boolean isDownloadInProgress = false;
    /**
     * Set by stopDownloadFile so the next error result skips the failure popup. onReceiveResult
     * clears it when it consumes that error.
     */
    private boolean isSilentFailure = false;
    private ArrayList<DownloadTourListItem> mListData;
    private Activity mContext;
    /**
     * Holds the item only during one getView call and is reset to null afterwards.
     */
    private DownloadTourListItem mListItem;
    protected SharedPreferencesManager mSharedPreferencesManager;
    /**
     * Holder of the row most recently bound in getView. The progress re-pointing branches in
     * setupView read this field, which is the same object as the holder argument when called from
     * getView.
     */
    private ViewHolder mViewHolder;

    // When set, the download of the item at mStartAutodownloadPosition starts as soon as its row is set up.
    private boolean mStartAutodownload = false;
    /**
     * Checked against the position passed to setupView, so it must be a valid index into
     * mListData.
     */
    private int mStartAutodownloadPosition = 0;
    private FeatureConfiguration mFeatures;

    private DownloadProgressRunnable mDownloadProgressRunnable;
    private DownloadResultReceiver mReceiver;

    private TextView mProgressText;

    /**
     * Row whose views the progress runnable targets. Set by startActualFileDownload once a
     * download path is known.
     */
    private int mDownloadingPosition = NOT_DOWNLOADING;

    /**
     * Tour position and name remembered across a permission request, so goToTour can later resume
     * the action.
     */
    private int mStartDownloadPosition = -1;
    private String mStartDownloadTourName = null;

    public DownloadToursListAdapter() {
        this(null,R.layout.download_content_list_item, null);
    }

    /**
     * Leaves mFeatures null and auto-download off.
     */
    public DownloadToursListAdapter(Activity context, int resource, ArrayList<DownloadTourListItem> objects) {
        super(context, resource, objects);
        mContext = context;
        mListData = objects;
        mSharedPreferencesManager = new SharedPreferencesManager(mContext.getApplicationContext(), "smartmantionsprefsfile");
    }

    /**
     * When startAutoDownload is true, the download of item autoDownloadPosition starts the first
     * time setupView binds that row.
     */
    public DownloadToursListAdapter(Activity context, int resource, ArrayList<DownloadTourListItem> objects,
                                    boolean startAutoDownload, int autoDownloadPosition) {
        super(context, resource, objects);
        mContext = context;
        mFeatures = new FeatureConfigurationImpl(mContext.getResources());
        mSharedPreferencesManager = new SharedPreferencesManager(mContext.getApplicationContext(), "smartmantionsprefsfile");
        mListData = objects;
        mStartAutodownload = startAutoDownload;
        mStartAutodownloadPosition = autoDownloadPosition;
    }

    /**
     * Inflates and caches views only for new rows, while recycled rows reuse the tagged holder.
     * Both paths end in setupView, which must set every state-dependent property, because a
     * recycled row still carries the previous item's visibility, clickability and tags.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        mListItem = mListData.get(position);

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.download_content_list_item, parent, false);

            mViewHolder = new ViewHolder();

            mViewHolder.mMansionName = convertView.findViewById(R.id.mansion_list_item_text);
            TypefaceUtils.setTypeFace(mViewHolder.mMansionName, Typeface.NORMAL);
            // The name, download text, delete icon and delete text all route to onClick, which
            // dispatches on the view id.
            mViewHolder.mMansionName.setOnClickListener(this);

            mViewHolder.mDownloadText = convertView.findViewById(R.id.mansion_list_item_download_text);
            mViewHolder.mDownloadText.setOnClickListener(this);
            TypefaceUtils.setTypeFace(mViewHolder.mDownloadText, Typeface.NORMAL);

            mViewHolder.mDeleteContentLayout = convertView.findViewById(R.id.mansion_content_delete_layout);

            mViewHolder.mDeleteTourButton = convertView.findViewById(R.id.delete_content_button);
            mViewHolder.mDeleteTourButton.setOnClickListener(this);

            mViewHolder.mDeleteTourText = convertView.findViewById(R.id.delete_content_text);
            mViewHolder.mDeleteTourText.setOnClickListener(this);
            TypefaceUtils.setTypeFace(mViewHolder.mDeleteTourText, Typeface.NORMAL);

            mViewHolder.mProgressLayout = convertView.findViewById(R.id.mansion_content_downloading_progress);

            mViewHolder.mDownloadProgressBar = convertView.findViewById(R.id.progress_bar);
            mViewHolder.mDownloadProgressText = convertView.findViewById(R.id.progress_bar_progress_text);
            TypefaceUtils.setTypeFace(mViewHolder.mDownloadProgressText, Typeface.NORMAL);

            mViewHolder.mListPosition = position;
            convertView.setTag(mViewHolder);

            FileLog.d(TAG, "Progress bar initialized mDownloadProgressBar :" + mViewHolder.mDownloadProgressBar.getId());

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
            // The recycled holder may have last shown another index, so its position is refreshed
            // before setupView reads it.
            mViewHolder.mListPosition = position;
        }
        setupView(position, mViewHolder, mListItem);

        mListItem = null;
        return convertView;
    }

    /**
     * Picks the row state by precedence: downloading disabled first, then downloading, then not
     * yet downloaded, then downloaded. Afterwards it reconciles the shared progress runnable with
     * this row.
     */
    public void setupView(final int position, final ViewHolder holder, DownloadTourListItem listItem) {

        holder.mMansionName.setText(listItem.getListItemDisplayLabel());
        holder.mMansionName.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources()
                .getDrawable(listItem.getListItemIconRes()), null, null, null);
        holder.mMansionName.setCompoundDrawablePadding(mContext.getResources()
                .getDimensionPixelSize(R.dimen.compound_drawable_padding));

        System.out.println("Coming here to setup view");

        // Shown while another tour downloads. disableTourDownloading sets this flag, and the
        // download text is greyed and made unclickable.
        if(listItem.isTourDownloadingDisabled()) {
            System.out.println("Coming here to disable downloading");
            holder.mDownloadText.setVisibility(View.VISIBLE);
            holder.mDownloadText.setTextColor(mContext.getResources().getColor(R.color.solid_grey_xlight));
            holder.mDownloadText.setClickable(false);
            holder.mDeleteContentLayout.setVisibility(View.GONE);
            holder.mProgressLayout.setVisibility(View.GONE);
        } else if (listItem.isTourDownloading()){
            System.out.println("Coming here to enable downloading progress");
            setDownloadingView(holder);
        } else if(!listItem.isTourDownloaded()){
            // Builds the ViewTag with this row's bar and text, so the new runnable paints into
            // them. Clearing mStartAutodownload afterwards keeps later binds of this row from
            // starting the download again.
            if(mStartAutodownload && position == mStartAutodownloadPosition) {
                ViewTag tag = new ViewTag(position, holder.mDownloadProgressBar, holder.mDownloadProgressText,
                        listItem.getListItemLabel(), listItem.getListItemDisplayLabel());
                setDownloadView(position, holder);
                // Disables the other rows and marks this one downloading before the service is
                // started.
                disableTourDownloading(tag.position, mListData);
                startAutoDownloadFile(tag);
                mStartAutodownload = false;
            } else {
                System.out.println("Coming here to enable download");
                setDownloadView(position, holder);
            }
        } else {
            System.out.println("Coming here to show download done");
            // Delete controls are enabled unless disableTourDownloading marked this downloaded
            // item disabled.
            setDownloadedView(holder, !listItem.isTourDisabled());
        }

        // First bind of the downloading row with no runnable yet creates one aimed at this row's
        // views and paints 0%.
        if(position == mDownloadingPosition && mDownloadProgressRunnable == null) {
            mDownloadProgressRunnable = new DownloadProgressRunnable(holder.mDownloadProgressBar, holder.mDownloadProgressText);
            updateProgress(0 , 0, null);
        } else if (position == mDownloadingPosition && mDownloadProgressRunnable != null) {
            FileLog.e(TAG, "Downloading position :" + mDownloadingPosition + "List position :" + position);
            mDownloadProgressRunnable.mProgressUpdater = mViewHolder.mDownloadProgressBar;
            mDownloadProgressRunnable.mCurrentProgressUpdate = mViewHolder.mDownloadProgressText;
        } else if (mDownloadProgressRunnable != null && position != mDownloadingPosition) {
            FileLog.e(TAG, "Downloading position :" + mDownloadingPosition + "List position :" + position);
            mViewHolder.mDownloadProgressBar.setProgress(0);
            if(mDownloadProgressRunnable.mProgressUpdater == mViewHolder.mDownloadProgressBar) {
                mDownloadProgressRunnable.mProgressUpdater = null;
            }
            if(mDownloadProgressRunnable.mCurrentProgressUpdate == mViewHolder.mDownloadProgressText) {
                mDownloadProgressRunnable.mCurrentProgressUpdate = null;
            }
        }
    }

    @Override
    public int getCount() {
        // Reads mListData directly, so a list swapped in by setListData takes effect on the next
        // refresh.
        return mListData.size();
    }

    /**
     * Shows the delete controls for a downloaded tour. When enableDelete is false, the delete icon,
     * the delete text and the name are disabled and greyed, which happens while another tour
     * downloads.
     */
    public void setDownloadedView(ViewHolder holder, boolean enableDelete) {
        holder.mDownloadText.setVisibility(View.GONE);
        holder.mDeleteContentLayout.setVisibility(View.VISIBLE);
        holder.mProgressLayout.setVisibility(View.GONE);

        // Reads the item through holder.mListPosition, which getView sets before setupView runs.
        // Its tags carry no progress views, since a downloaded row shows no progress.
        DownloadTourListItem listItem = mListData.get(holder.mListPosition);
        holder.mDeleteTourButton.setTag(new ViewTag(holder.mListPosition, null, null, listItem.getListItemLabel(),
                listItem.getListItemDisplayLabel()));

        holder.mMansionName.setClickable(enableDelete);
        holder.mMansionName.setTag(new ViewTag(holder.mListPosition, null, null, listItem.getListItemLabel(),
                listItem.getListItemDisplayLabel()));

        holder.mDeleteTourText.setClickable(enableDelete);
        holder.mDeleteTourText.setEnabled(enableDelete);
        holder.mDeleteTourButton.setEnabled(enableDelete);

        if(!enableDelete) {
            holder.mDeleteTourText.setTextColor(mContext.getResources().getColor(R.color.solid_grey_xlight));
        } else {
            holder.mDeleteTourText.setTextColor(mContext.getResources().getColor(R.color.solid_black));
        }
        holder.mDeleteTourText.setTag(new ViewTag(holder.mListPosition, null, null, listItem.getListItemLabel(),
                listItem.getListItemDisplayLabel()));
    }

    /**
     * Shows the progress layout with its text reset to "0 %". The bar value itself is left for the
     * runnable to set. The name and delete text stop accepting clicks.
     */
    public void setDownloadingView(ViewHolder holder) {
        holder.mDownloadText.setVisibility(View.GONE);
        holder.mDeleteContentLayout.setVisibility(View.GONE);
        holder.mDownloadProgressText.setText("0 %");
        holder.mProgressLayout.setVisibility(View.VISIBLE);

        holder.mMansionName.setClickable(false);
        holder.mDeleteTourText.setClickable(false);

    }

    /**
     * Tags the download text and name with this row's bar and progress text. That is how a tap in
     * onClick reaches startDownloadFile with the right position and tour label.
     */
    public void setDownloadView(int position, ViewHolder holder) {
        holder.mDownloadText.setTextColor(mContext.getResources().getColor(R.color.solid_black));
        holder.mDownloadText.setClickable(true);
        holder.mDownloadText.setVisibility(View.VISIBLE);
        holder.mProgressLayout.setVisibility(View.GONE);
        holder.mDeleteContentLayout.setVisibility(View.GONE);
        FileLog.d(TAG, " setDownloadView for \t" + holder.mListPosition + "\t" + holder.mDownloadProgressBar
                                            + "\t" + holder.mDownloadProgressText
                                            + "\t" + mListData.get(holder.mListPosition).getListItemLabel());
        final DownloadTourListItem listItem = mListData.get(holder.mListPosition);

        holder.mDownloadText.setTag(new ViewTag(position, holder.mDownloadProgressBar, holder.mDownloadProgressText,
                listItem.getListItemLabel(), listItem.getListItemDisplayLabel()));


        holder.mMansionName.setClickable(true);
        holder.mDeleteTourText.setClickable(true);
        holder.mMansionName.setTag(new ViewTag(position, holder.mDownloadProgressBar, holder.mDownloadProgressText,
                listItem.getListItemLabel(), listItem.getListItemDisplayLabel()));

    }

    /**
     * Dispatches on view id. Views without a matching branch only log the click.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        FileLog.d(TAG, " onClick called " + id);
        // Saves the tapped tour's name and position, then checks permissions. If nothing is
        // pending, goToTour opens the tour or downloads it.
        if(id == R.id.delete_content_text) {
            ViewTag tag = (ViewTag) v.getTag();
            mStartDownloadTourName = tag.title;
            mStartDownloadPosition = tag.position;
            checkPermissionAndGoToTour();
        } else if (id == R.id.delete_content_button) {
            sendClickEventTracking("Delete Tour", "Delete Tour");
            ViewTag tag = (ViewTag) v.getTag();
            if(tag != null && tag.title != null) {
                // The confirmation is delegated only when hosted by DownloadToursPopupActivity.
                // Otherwise the tap only records the tracking event.
                if(DownloadToursPopupActivity.class.isInstance(mContext)) {
                    showDeleteConfirmationPopup(tag.displayTitle, tag.title, tag.position);
                }
            }

        } else if (id == R.id.mansion_list_item_download_text) {
            FileLog.d(TAG, "Tour content download started .. refresh view ");
            ViewTag tag = (ViewTag) v.getTag();
            // The tour label is sent as both the tracking category and the action.
            sendClickEventTracking(tag.title, tag.title);
            startDownloadFile(tag.position, tag.title);
        }
    }

    /**
     * Every non-null item other than position gets downloading disabled if it is not downloaded,
     * or gets disabled if it is downloaded. Example: for [downloaded, not, not] and position 2,
     * item 0 becomes disabled, item 1 becomes downloading-disabled and item 2 becomes downloading.
     */
    public void disableTourDownloading(int position, ArrayList<DownloadTourListItem> listData) {
        for(int index = 0; index < listData.size(); index++) {
            if(index != position && listData.get(index) != null) {
                if(!listData.get(index).isTourDownloaded()) {
                    listData.get(index).setTourDownloadingDisabled(true);
                } else {
                    listData.get(index).setTourDisabled(true);
                }
            } else {
                listData.get(position).setTourDownloading(true);
            }
        }
    }

    /**
     * Shows the host's cancel control when a download starts and hides it on finish or error. The
     * context is cast to DownloadToursPopupActivity.
     */
    public void toggleTourDownloadingCancel(boolean isDownload) {
        if (mContext != null) {
            int show = isDownload ? View.VISIBLE :  View.GONE;
            ((DownloadToursPopupActivity)mContext).toggleDownloadCancel(show);
        }
    }

    /**
     * Undoes disableTourDownloading. Other items have their flags cleared, while the item at
     * position gets its downloaded flag set to isDownloaded and its downloading flags cleared.
     */
    public void enableTourDownloading(int position, ArrayList<DownloadTourListItem> listData, boolean isDownloaded) {
        DownloadTourListItem listItem;
        for(int index = 0; index < listData.size(); index++) {
            listItem = listData.get(index);

            if(index != position && listItem != null) {
                if(!listItem.isTourDownloaded()) {
                    listItem.setTourDownloadingDisabled(false);
                    listItem.setTourDownloading(false);
                    listItem.setTourDownloaded(false);
                } else {
                    listItem.setTourDisabled(false);
                }
            } else {
                listData.get(position).setTourDownloaded(isDownloaded);
                listItem.setTourDownloadingDisabled(false);
                listItem.setTourDownloading(false);
            }
        }
    }

    /**
     * Takes current before total. Values are always stored, but they are painted only when the
     * host is DownloadToursPopupActivity. runOnUiThread runs the runnable at once if already on
     * the UI thread, otherwise it posts it.
     */
    private void updateProgress(long currentProgress, long totalBytesToDownload, String process) {
        mDownloadProgressRunnable.setParams(totalBytesToDownload, currentProgress, process);
        if(mContext instanceof  DownloadToursPopupActivity) {
            mContext.runOnUiThread(mDownloadProgressRunnable);
        }
    }

    /**
     * Creates a fresh runnable aimed at the tagged row's views and paints 0% before requesting the
     * download.
     */
    private void startAutoDownloadFile(ViewTag downloadTag) {
        FileLog.d(TAG, "Tour content download started .. refresh view ");
        mDownloadProgressRunnable = new DownloadProgressRunnable(downloadTag.progress, downloadTag.progressText);
        updateProgress(0 , 0, null);
        startDownloadFile(downloadTag.position, downloadTag.title);
    }

    private void checkPermissionAndGoToTour() {
        ArrayList<String> pendingPermissions = getPendingPermissions();
        if(!pendingPermissions.isEmpty()) {
            String[] permissions = pendingPermissions.toArray(new String[pendingPermissions.size()]);
            // Request code 106 sets this path apart from the 105 used by startDownloadFile.
            ActivityCompat.requestPermissions(mContext, permissions,106);
        } else {
            goToTour();
        }
    }

    /**
     * Acts on the position and name saved by onClick or startDownloadFile. It opens the tour when
     * the host reports its content available, and otherwise starts the download.
     */
    public void goToTour() {
        FileLog.d(TAG, "goToTour ");
        String tourName = mStartDownloadTourName;
        int position = mStartDownloadPosition;
        FileLog.d(TAG, "goToTour called with mStartDownloadTourName " + mStartDownloadTourName + " And mStartDownloadPosition " + mStartDownloadPosition);
        if(((DownloadToursPopupActivity) mContext).isContentAvailable(tourName)) {
            ((DownloadToursPopupActivity) mContext).goToTour(tourName);
        } else {
            FileLog.d(TAG, "Tour content download started .. refresh view ");
            startDownloadFile(position, tourName);
        }
    }

    /**
     * When any permission is pending it saves the position and name, requests them with code 105,
     * and starts nothing yet. Otherwise it starts the download directly.
     */
    private void startDownloadFile(int position, String tourName) {

        ArrayList<String> pendingPermissions = getPendingPermissions();
        if(!pendingPermissions.isEmpty()) {
            String[] arrayPermissions = pendingPermissions.toArray(new String[pendingPermissions.size()]);
            mStartDownloadPosition = position;
            mStartDownloadTourName = tourName;
            ActivityCompat.requestPermissions(mContext, arrayPermissions, 105
            );
        } else {
            startActualFileDownload(position, tourName);
        }
    }

    private void startActualFileDownload(int position, String tourName) {

        // Disables the other rows and refreshes before asking the host for a path, so the list
        // shows the download at once. An empty path rolls this back through enableTourDownloading
        // with false.
        disableTourDownloading(position, mListData);
        notifyDataSetChanged();

        if (mContext instanceof DownloadToursPopupActivity) {
            String downloadPath = ((DownloadToursPopupActivity)mContext).getDownloadPath(tourName);
            String mansionId = ((DownloadToursPopupActivity)mContext).getMansionId(tourName);

            if(TextUtils.isEmpty(downloadPath)) {
                FileLog.d(TAG, "Tour download path is null do not start download");
                enableTourDownloading(position, mListData, false);
                notifyDataSetChanged();
                return;
            }

            // The progress target is set only once a download path exists.
            setDownloadingPosition(position);
            // The archive is fetched into a shared download folder and is meant to end up in a
            // folder named by the mansion id.
            String contentDownloadPath = SmartMansion.getContentStoragePath() + "/" + "download";
            String destinationSavePath = SmartMansion.getContentStoragePath() + "/" + mansionId;
            File contentDownloadDir = new File(contentDownloadPath);
            if(!contentDownloadDir.exists()) {
                contentDownloadDir.mkdirs();
            }
            // The substring starts at the last slash and keeps it. For example, "…/tours/abc.zip"
            // yields "/abc.zip", and java.io.File collapses the doubled separator this produces.
            File downloadFile = new File(contentDownloadDir.getAbsolutePath() + "/" + downloadPath.substring(downloadPath.lastIndexOf("/")));
            // new Handler() binds to the current thread's Looper, so service results are delivered
            // back on that thread.
            mReceiver = new DownloadResultReceiver(new Handler());
            mReceiver.setReceiver(this);
            Intent intent = new Intent(mContext, DownloadService.class);
            intent.putExtra("fileftpurl", downloadPath);
            intent.putExtra("filepath", downloadFile.getAbsolutePath());
            intent.putExtra("receiver", mReceiver);
            // The service receives the list position, and onReceiveResult reads it back from
            // result bundles under the same key.
            intent.putExtra("filepositioninlist", position);
            intent.putExtra("savepath", destinationSavePath);

            mContext.startService(intent);
        }
    }

    public void stopDownloadFile(int position) {
        // Set before the "stop" broadcast, so an error result that follows skips the failure
        // popup.
        isSilentFailure = true;
        final Intent intent = new Intent();
        intent.setAction("stop");
        mContext.sendBroadcast(intent);
    }

    private void showFailurePopup() {
        FileLog.d(TAG, "goToTour ");
        // Records the failure event before showing an OK-only message popup.
        sendEventTracking("Download Failed", "Download Failed");
        PopupActivity.launchPopup(mContext, mContext.getString(R.string.popup_download_tour_content_status_text),
                true, R.string.popup_download_tour_content_message_text,
                0, R.string.popup_button_ok, PopupActivity.REQUEST_CODE_MESSAGE
        );
    }

    /**
     * When dontRefreshView is true, it clears all three flags of the item at position. The item is
     * then marked downloading-disabled again if any item in the list is still downloading, and the
     * list is refreshed.
     */
    public void refreshView(boolean dontRefreshView, int position) {

        if(dontRefreshView) {
            mListData.get(position).setTourDownloaded(false);
            mListData.get(position).setTourDownloading(false);
            mListData.get(position).setTourDownloadingDisabled(false);
            for(int index = 0; index < mListData.size(); index++) {
                if(mListData.get(index).isTourDownloading()) {
                    mListData.get(position).setTourDownloadingDisabled(true);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void refreshView() {
        notifyDataSetChanged();
    }

    private void showDeleteConfirmationPopup(String title, String name, int position) {
        if(DownloadToursPopupActivity.class.isInstance(mContext)) {
            ((DownloadToursPopupActivity)mContext).showDeleteConfirmationPopup(title, name, position);
        }
    }

    public boolean isDownloadInProgress() {
        return isDownloadInProgress;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case DownloadService.STATUS_FINISHED:
                isDownloadInProgress = false;
                int successfulIndex = -1;
                if (resultData != null) {
                    // The finished item's index comes from the bundle, and -1 is kept only when no
                    // bundle arrived.
                    successfulIndex = resultData.getInt("filepositioninlist");
                    String snackBarText = null;
                    if(mProgressText != null && resultData.getString("process") != null) {
                        snackBarText = resultData.getString("process");
                        mProgressText.setText(snackBarText);
                    }
                    // Marks the finished item downloaded, re-enables every other row and hides the
                    // cancel control.
                    enableTourDownloading(successfulIndex, mListData, true);
                    toggleTourDownloadingCancel(false);
                    notifyDataSetChanged();                                    }
                if(DownloadToursPopupActivity.class.isInstance(mContext)) {
                    if(mListData != null && mListData.size() > successfulIndex) {
                        // The host receives the finished item's label, not its index.
                        DownloadTourListItem listItem = mListData.get(successfulIndex);
                        ((DownloadToursPopupActivity)mContext).downloadComplete(listItem.getListItemLabel());
                    }
                }
                break;
            case DownloadService.STATUS_ERROR:
                int failedPosition = -1;
                updateProgress(0 , 0, null);
                if(resultData != null) {
                    failedPosition = resultData.getInt("filepositioninlist");
                }
                // The silent flag is one-shot, so it is consumed by the first error after a stop.
                if( isSilentFailure) {
                    isSilentFailure = false;
                } else {
                    showFailurePopup();
                }
                isDownloadInProgress = false;
                enableTourDownloading(failedPosition, mListData, false);
                toggleTourDownloadingCancel(false);
                notifyDataSetChanged();
                break;
            case DownloadService.STATUS_RUNNING:
                // progress holds two numeric strings, current and total, parsed with
                // Integer.parseInt. A non-empty process string switches to the second half of the
                // bar. Example: ["1048576", "4194304"] with no process gives 1048576 × 50 /
                // 4194304, which is 12%.
                String[] progress = resultData.getStringArray("progress");
                String unzip = resultData.getString("process");
                if(!TextUtils.isEmpty(unzip) &&  progress != null) {
                    updateProgress(Integer.parseInt(progress[0]), Integer.parseInt(progress[1]), unzip);
                } else {
                    if (progress != null && progress[0]!= null && progress[1] != null) {
                        updateProgress(Integer.parseInt(progress[0]), Integer.parseInt(progress[1]), null);
                    }

                }
                isDownloadInProgress = true;
                break;
            case DownloadService.STATUS_STARTED:
                // Shows the cancel control and marks the reported item downloading, so setupView
                // renders its progress layout.
                toggleTourDownloadingCancel(true);
                if(resultData != null) {
                    int downloadingPosition = resultData.getInt("filepositioninlist");
                    isDownloadInProgress = true;
                    mListData.get(downloadingPosition).setTourDownloading(true);
                    notifyDataSetChanged();
                }
                break;
        }
    }
    /**
     * Sends an event to the application's instrumentation.
     *
     * @param eventCategory event Category
     * @param eventLabel    event Label
     * @return boolean
     */
    protected boolean sendEventTracking(String eventCategory, String eventLabel) {
        // Returns whatever the application's instrumentation reports for the event. The
        // application context is assumed to be a SmartMansionApplication.
        return ((SmartMansionApplication) mContext.getApplicationContext()).getInstrumentation().event(eventCategory, eventLabel);
    }


    /**
     * Same as sendEventTracking, but recorded as a button click with an action instead of a label.
     */
    protected boolean sendClickEventTracking(String eventCategory, String eventAction) {
        return ((SmartMansionApplication) mContext.getApplicationContext()).getInstrumentation()
                .buttonClick(eventCategory, eventAction);

    }

    /**
     * Only logs and stores the value. The progress runnable is re-pointed on the next bind in
     * setupView.
     */
    public void setDownloadingPosition(int downloadingPosition) {
        FileLog.d(TAG, "setDownloadingPosition " + downloadingPosition);
        mDownloadingPosition = downloadingPosition;
    }

    public int getDownloadingPosition() {
        FileLog.d(TAG, "getDownloadingPosition ");
        return mDownloadingPosition;
    }

    /**
     * Sets passwords entry preference for the given tour.
     *
     * @param isEntered boolean true if password entry succeeded.
     */
    protected void setTourPasswordEntryPreference(boolean isEntered, String tourName) {
        // The key is built per tour, e.g. "abbey" gives "valid_password_already_entered_abbey".
        // commit follows putBoolean so the value is saved.
        String tourPasswordEnteredPrefKey = "valid_password_already_entered"
                .concat("_").concat(tourName);
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager.putBoolean(tourPasswordEnteredPrefKey, isEntered);
            mSharedPreferencesManager.commit();
        }
    }

    /**
     * Gets the last value(saved) of whether password has been entered for a particular tour.
     *
     * @return boolean.
     */
    protected boolean getTourPasswordEntryPreference(String tourName) {
        // Returns false when the key is absent or no preferences manager exists.
        boolean isPasswordEntered = false;
        String tourPasswordEnteredPrefKey = "valid_password_already_entered"
                .concat("_").concat(tourName);
        if (mSharedPreferencesManager != null) {
            isPasswordEntered = mSharedPreferencesManager.getBoolean(tourPasswordEnteredPrefKey, false);
        }
        return isPasswordEntered;
    }

    public void setListData(ArrayList<DownloadTourListItem> listData) {
        // Empties the previous list object in place before swapping, which also affects any other
        // holder of that reference.
        if(mListData != null) {
            mListData.clear();
        }
        mListData = listData;
    }

    /**
     * Collects whichever of the write-storage, coarse-location and fine-location permissions are
     * not granted. An empty result means all three are granted.
     */
    private ArrayList<String> getPendingPermissions() {
        ArrayList<String> pendingPermissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(mContext,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

                != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(mContext,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)

                != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(mContext,
                android.Manifest.permission.ACCESS_FINE_LOCATION)

                != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return pendingPermissions;
    }
}
