/*
 * Shows the user's tours as a swipeable list, drops tours whose expiry date has passed, and lets
 * the user open, download or delete tour content. onCreate shows a progress dialog and waits two
 * seconds, then InitializeTourScreenTask runs loadTours off the main thread to fill userTourList
 * from the user object or the database. onTaskSuccess then builds the list, starts another load,
 * or logs out. A tap on a card's button opens the tour, or checks the storage permission and shows
 * a download dialog whose results come back through onDownloadComplete and onDownloadFailure. The
 * fields currentTour, mDownloadViewHolder and tourSelectionCardViewHolder carry the tapped card
 * across the click, the permission result and the registration screen result.
 */
package com.zalnenor.android.ui.tour.selection.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.BaseActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.tools.TourState;
import com.belritix.smartmansions.ui.SwipeController;
import com.belritix.smartmansions.ui.SwipeControllerActions;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalnenor.android.database.tour.Tour;
import com.zalnenor.android.ui.selection.download.DownloadFileCallback;
import com.zalnenor.android.ui.selection.download.FileDownloadDialogFragment;
import com.zalnenor.android.ui.tour.selection.model.TourModel;
import com.zalnenor.android.ui.tour.selection.model.UserModel;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Activity Class for Tour selection screen.
 */
public class TourSelectionActivity extends BaseActivity implements DialogInterface.OnCancelListener, SimpleGuiCallback, SwipeController.TourAvailableCallback, DownloadFileCallback {

    /**
     * Tours that passed the expiry check, rebuilt on each load; the adapter holds this same list,
     * so an adapter position indexes it directly.
     */
    private List<TRide> userTourList;
    /**
     * May still be null after onCreate; updateUserDetails asks the application again before
     * showing the name.
     */
    private TUser user;
    private TextView selectTourTitle;
    private SwipeController swipeController = null;
    private static final String LOG_TAG = TourSelectionActivity.class.getName();
    /**
     * Read while binding: card buttons are enabled only while this is false. Both download
     * callbacks reset it to false.
     */
    private boolean mTourDownloading = false;
    private InitializeTourScreenTask mInitTask;
    /**
     * Written by validateAndAddTours for each tour it checks; onTaskSuccess reads it to choose
     * between logging out and starting another load.
     */
    private boolean isPasswordValidationFailed;
    /**
     * Created while the activity is built, so its runnables run on that same thread, which is the
     * thread onTaskSuccess and the view code use.
     */
    private Handler handler = new Handler();
    /**
     * Counts the extra loads after the first. With MAX_RETRY_COUNT at 3, an empty result posts
     * another load at counts 0, 1 and 2, so at most four tasks run.
     */
    private int retryCount = 0;
    private static final int MAX_RETRY_COUNT = 3;
    private TourModel tourModel;
    /**
     * Card whose download is in progress or waiting for a permission answer; onDownloadFailure
     * clears it, onDownloadComplete keeps it.
     */
    private TourSelectionCardViewHolder mDownloadViewHolder;
    private ContentAdapter mAdapter;
    private RecyclerView recyclerView;

    /**
     * Set for every row during binding and reset to the tapped row by the click listener, so it
     * matches the tap only right after a click.
     */
    private TRide currentTour;
    /**
     * Tapped card saved for onActivityResult, which resumes the action once the registration
     * screen closes.
     */
    private TourSelectionCardViewHolder tourSelectionCardViewHolder;

    private MainMenuFragment mainMenuFragment;

    @Inject
    protected AssetManagerUtil assetManagerUtil;

    @Inject
    protected DialogFactory dialogFactory;

    @Inject
    protected RegistrationApi registrationApi;

    /**
     * Injection comes before super.onCreate, so the injected fields are set before any later step
     * in onCreate uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((SmartMansionApplication) getApplicationContext()).applicationComponent.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_selection);

        ImageButton actionBarToggleButton = findViewById(R.id.action_bar_menu_button);
        actionBarToggleButton.setOnClickListener(v -> {
            getSlidingMenu().toggle();
        });

        selectTourTitle = findViewById(R.id.select_tour_title);
        recyclerView = findViewById(R.id.recycler_view);

        // When the flag is off, tourModel stays null, and the database lookup and the tour
        // deletion on logout are skipped.
        if (getResources().getBoolean(R.bool.enable_aws_authentication)) {
            tourModel = new TourModel(getApplication());
        }
        initializeBaseView();

        // The menu fragment is placed into menu_frame inside this behind view, which the toolbar
        // button opens and closes.
        setBehindContentView(R.layout.menu_frame);
        mainMenuFragment = new MainMenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mainMenuFragment, "mainMenuFragment").commit();

        // customize the SlidingMenu
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        if (getApplication() instanceof SmartMansionApplication) {
            user = ((SmartMansionApplication) getApplication()).getCurrentUser();
        }
        // The dialog stays up until onTaskSuccess hides it. This activity is its cancel listener,
        // so cancelling the dialog ends the screen.
        showProgress(true, R.string.message_password_expiry_validation_in_progress);
        // After 2000 ms fetchTours runs, and it only posts initializeTours.
        handler.postDelayed(fetchTours, 2000);
    }

    /**
     * Kept as a field so onCancel can remove it while the two-second delay is still pending.
     */
    private final Runnable fetchTours = new Runnable() {
        @Override
        public void run() {
            handler.post(initializeTours);
        }
    };

    private final Runnable initializeTours = new Runnable() {
        @Override
        public void run() {
            FileLog.d(LOG_TAG, "initializeTours called");
            // A new task is built on every run because an AsyncTask instance can execute only
            // once; mInitTask keeps the latest one so onCancel can stop it.
            mInitTask = new InitializeTourScreenTask(TourSelectionActivity.this);
            mInitTask.execute();
        }
    };

    /**
     * Called from the task's onPostExecute whatever loadTours returned, so success here means only
     * that the load step finished.
     */
    @Override
    public void onTaskSuccess() {
        FileLog.d(LOG_TAG, "onTaskSuccess() called");
        // An empty list leads to logout when the last validated tour had expired. Otherwise the
        // load is retried up to MAX_RETRY_COUNT times, posted back onto the handler. The progress
        // dialog is dismissed once tours are found or the retries are used up.
        if (userTourList == null || userTourList.isEmpty()) {
            FileLog.d(LOG_TAG, "No tours available, do retry if applicable");
            if (isPasswordValidationFailed) {
                FileLog.d(LOG_TAG, "No valid tours available, do logout");
                Toast.makeText(this, getResources().getText(R.string.tour_validation_result_failure), Toast.LENGTH_SHORT)
                        .show();
                doLogout();
            } else if (retryCount < MAX_RETRY_COUNT) {
                handler.post(initializeTours);
                retryCount++;
            } else {
                // Reached on the fourth empty result. The list stays blank and only the progress
                // dialog is hidden.
                FileLog.d(LOG_TAG, "No valid tours available, we failed to fetch tour from the database");
                showProgress(false, R.string.message_password_expiry_validation_in_progress);
            }
        } else {
            FileLog.d(LOG_TAG, "onTaskSuccess() called with tours");
            // The list handed over is userTourList itself, which keeps adapter positions and the
            // callbacks' indexes in step.
            initTourSelectionView(userTourList);
            updateUserDetails();
            showProgress(false, R.string.message_password_expiry_validation_in_progress);
        }
    }

    /**
     * Clears stored users, stored tours when a tour model exists, and the whole content storage
     * folder. It then opens the sign-in screen and finishes every activity in this task's
     * affinity, so back does not return here.
     */
    private void doLogout() {
        FileLog.d(LOG_TAG, "do logout");
        UserModel userModel = new UserModel(getApplication());
        userModel.deleteUsers();
        if (tourModel != null) {
            tourModel.deleteAllTours();
        }
        assetManagerUtil.deleteFile(SmartMansion.getContentStoragePath());
        goToAuthScreen();
        // finishAffinity exists from API 16; ActivityCompat covers older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            ActivityCompat.finishAffinity(this);
        }
    }

    private void goToAuthScreen() {
        FileLog.d(LOG_TAG, "goToAuthScreen ");
        Intent authIntent = new Intent(TourSelectionActivity.this, AuthActivity.class);
        startActivity(authIntent);
    }

    @Override
    public void onTaskFailure() {
        FileLog.d(LOG_TAG, "onTaskFailure");
    }

    /**
     * Runs on the task's background thread. It writes userTourList and isPasswordValidationFailed,
     * which the main thread reads in onTaskSuccess after onPostExecute.
     */
    private boolean loadTours() {
        // Tours already held by the user object are preferred. The database is the fallback when
        // there is no user or its list is null or empty. loadTours returns false only when both
        // sources give null.
        List<TRide> list = (user != null) ? user.getTourList() : null;
        if (list == null || list.isEmpty()) {
            FileLog.d(LOG_TAG, "tours null when loaded in application class");
            list = loadTourFromDatabase();
        }
        if (list != null) {
            return validateAndAddTours(list);
        } else {
            return false;
        }
    }

    private List<TRide> loadTourFromDatabase() {
        FileLog.d(LOG_TAG, "loadTourFromDatabase");
        // tourModel is created only when AWS authentication is enabled; without it there are no
        // tours in the database.
        List<Tour> tourList = (tourModel != null) ? tourModel.getTours() : null;
        if (tourList != null) {
            // Only the name, link and expiry date are copied from each stored Tour into the new
            // TRide.
            List<TRide> list = new ArrayList<>(tourList.size());
            for (Tour currentTour : tourList) {
                FileLog.d(LOG_TAG, "Tour Details : " + currentTour);
                TRide tour = new TRide(currentTour.getTourName(), currentTour.getTourLink());
                tour.setExpiryDate(currentTour.getTourExpiryDate());
                list.add(tour);
            }
            return list;
        } else {
            FileLog.d(LOG_TAG, "Tour Details are null");
            return null;
        }
    }

    /**
     * Keeps valid tours in their original order and deletes the stored content of each expired
     * one. When at least one tour survives, it pushes the list into the application's mansion
     * data. It returns true in every case, even when no tour is kept.
     */
    private boolean validateAndAddTours(List<TRide> list) {
        // A fresh list on every call, so repeated loads do not pile up duplicates.
        userTourList = new ArrayList<TRide>(list.size());
        for (TRide currentTour : list) {
            FileLog.d(LOG_TAG, "Tour Details : " + currentTour);
            if (isPasswordValid(currentTour.getExpiryDate())) {
                isPasswordValidationFailed = false;
                userTourList.add(currentTour);
            } else {
                isPasswordValidationFailed = true;
                assetManagerUtil.deleteFile(currentTour.getContentPath());
            }
        }
        if (getApplication() instanceof SmartMansionApplication) {
            // Only pushed when the application object exists and the filtered list is not empty.
            if (((SmartMansionApplication) getApplication()).getSmartMansionApp() != null && !userTourList.isEmpty()) {
                ((SmartMansionApplication) getApplication()).getSmartMansionApp().getUser().setTourMap(userTourList);
                ((SmartMansionApplication) getApplication()).getSmartMansionApp().updateMansionData();
            }
        }
        return true;
    }

    /**
     * True only when the date parses as yyyy-MM-dd and falls strictly after the application's
     * current date. An empty or unparseable date gives false, so that tour is treated as expired
     * and its content is deleted. The parsed date is midnight, so if the current date carries a
     * time of day, an expiry of "2030-05-01" already fails at 10:00 on that day.
     */
    private boolean isPasswordValid(String date) {
        if (TextUtils.isEmpty(date)) {
            FileLog.d(LOG_TAG, "Expiry Date is null from the api, validate against password to get tour download path");
            return false;
        }
        Date currentTourPasswordExpiryDate = ((SmartMansionApplication) getApplication()).getCurrentDate();
        // Locale.ENGLISH makes the parse independent of the device's language settings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            Date tourExpiryDate = sdf.parse(date);
            if (tourExpiryDate != null) {
                FileLog.d(LOG_TAG, "Expiry Date for current password is " + tourExpiryDate.toString());
                FileLog.d(LOG_TAG, "Current Date is " + currentTourPasswordExpiryDate.toString());
                FileLog.d(LOG_TAG, "Current Date is validation return " +  tourExpiryDate.compareTo(currentTourPasswordExpiryDate));
                return 0 < tourExpiryDate.compareTo(currentTourPasswordExpiryDate);
            }
        } catch (ParseException e) {
            FileLog.d(LOG_TAG, "ParseException while parsing expiry date" + e);
            return false;
        }
        return false;
    }

    /**
     * Called once the load has found tours; it sets the adapter and layout, then attaches swipe
     * handling.
     */
    private void initTourSelectionView(List<TRide> tourList) {
        mAdapter = new ContentAdapter(tourList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        initSwipeMenuItems();
    }

    /**
     * A right-side swipe action leads to the delete prompt only for a tour whose content is on
     * storage. The decoration hands every draw pass to the controller so its swipe buttons are
     * painted. The decoration reads the swipeController field at draw time, so that field must be
     * set before the first draw.
     */
    private void initSwipeMenuItems() {
        swipeController = new SwipeController(this, new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position, TourState state) {
                if (TourState.AVAILABLE == state) {
                    showDeleteConfirmationPopup(position);
                }
            }
        }, this, true);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeController);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });
    }

    /**
     * Falls back to the application's current user. The title view shows the user's name.
     */
    private void updateUserDetails() {
        if (user == null && getApplication() instanceof SmartMansionApplication) {
            user = ((SmartMansionApplication) getApplication()).getCurrentUser();
        }

        if (user != null && selectTourTitle != null) {
            selectTourTitle.setText(user.getUserName());
        } else {
            FileLog.d(LOG_TAG, "updateUserDetails failed as username or selectTourTitle is null");
        }

    }

    /**
     * When registration feature 2 is on and the screen is due, it opens that screen with request
     * code 9999, and onActivityResult runs the action afterwards. Otherwise it acts at once on the
     * currentTour set by the click listener.
     */
    private void onTourActionButtonClicked(TourSelectionCardViewHolder cardViewHolder) {
        if (registrationApi.isRegistrationFeatureEnabled(2) && registrationApi.shouldDisplayRegistrationScreen()) {
            registrationApi.displayRegistrationScreen(this, 9999);
        } else {
            executeAction(cardViewHolder, currentTour);
        }
    }

    /**
     * The button's content description marks its state. Binding sets the downloaded text when
     * content exists, so a match opens the tour by name, and anything else starts the download
     * path.
     */
    private void executeAction(TourSelectionCardViewHolder cardViewHolder, TRide currentTour) {
        if (TextUtils.equals(getResources().getString(R.string.downloaded_button_text), cardViewHolder.download.getContentDescription())) {
                goToSelectTours(currentTour.getName());
        } else { //In which case. we have to download
            onDownloadItemSelected(cardViewHolder);
        }
    }

    /**
     * Opens the given tour.
     *
     * @param tourName the selected tour name
     */
    public void goToSelectTours(String tourName) {
        // The autoplay choice comes from the inherited feature configuration.
        goToTour(tourName, mFeatureConfiguration.isAutoPlayAudioEnabled());
    }

    /**
     * TourActivity receives the tour name and the autoplay flag under these two extra keys.
     */
    private void goToTour(String tourName, boolean autoPlayAudio) {
        Intent tourIntent = new Intent(TourSelectionActivity.this, TourActivity.class);
        tourIntent.putExtra("extra_mansion_tour_name", tourName);
        tourIntent.putExtra("extra_autoplay_audio", autoPlayAudio);
        startActivity(tourIntent);
    }

    public boolean isContentAvailable(String path) {
        return assetManagerUtil.exists(path);
    }

    public void onDownloadItemSelected(TourSelectionCardViewHolder cardViewHolder) {
        FileLog.d(LOG_TAG, "onDownloadItemSelected :");
        checkPermissionAndStartFileDownload(cardViewHolder);
    }

    /**
     * The holder is saved before any permission request so that onRequestPermissionsResult,
     * matched by request code 105, can continue with the same card.
     */
    public void checkPermissionAndStartFileDownload(TourSelectionCardViewHolder cardViewHolder) {
        mDownloadViewHolder = cardViewHolder;
        ArrayList<String> pendingPermissions = getPendingPermissions();
        if (!pendingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]),
                    105);
        } else {
            showDownloadTourMessage(cardViewHolder);
        }
    }

    /**
     * Only write access to external storage is checked; an empty list means nothing is left to ask
     * for.
     */
    private ArrayList<String> getPendingPermissions() {
        ArrayList<String> pendingPermissions = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return pendingPermissions;
    }

    private void goToDownloadedTour(int position) {
        // A row detached during the download has no position (-1) and opens nothing.
        TRide currentTour = position == RecyclerView.NO_POSITION ? null : userTourList.get(position);
        if (currentTour != null) {
            // The tour opens only if its content is now present at its content path; otherwise
            // nothing happens beyond the list refresh in the caller.
            if (isContentAvailable(currentTour.getContentPath())) {
                currentTour.setDownloading(false);
                goToSelectTours(currentTour.getName());
            }
        }
    }

    @Override
    public void onDownloadFailure() {
        FileLog.d(LOG_TAG, "onDownloadFailure");
        mTourDownloading = false;
        if (mDownloadViewHolder == null) {
            // View was not found; cannot update.
            return;
        }
        int position = mDownloadViewHolder.getAdapterPosition();
        // The adapter position is NO_POSITION (-1) once the row has been detached; that row and a
        // tour without a download path are left unchanged.
        if (position == RecyclerView.NO_POSITION || userTourList.get(position) == null || TextUtils.isEmpty(userTourList.get(position).getDownloadPath())) {
            return;
        }
        // Clearing the downloading flag brings the row's button back on the next bind.
        TRide tour = userTourList.get(position);
        if (tour != null) {
            tour.setDownloading(false);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Only the failure path clears the saved card.
        mDownloadViewHolder = null;
    }

    /**
     * Resets the download flag, opens the tour whose row matches the saved card, then redraws
     * every row so its button shows the current content state.
     */
    @Override
    public void onDownloadComplete() {
        FileLog.d(LOG_TAG, "onDownloadComplete");
        mTourDownloading = false;
        if (mDownloadViewHolder == null) {
            // View was not found; cannot update.
            return;
        }
        int position = mDownloadViewHolder.getAdapterPosition();
        goToDownloadedTour(position);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions, grantResults);
        switch (requestCode) {
            // Matches the code sent by checkPermissionAndStartFileDownload. A grant continues with
            // the card saved there; a denial only shows a message.
            case 105:
                if (isAllPermissionsGranted(grantResults)) {
                    showDownloadTourMessage(mDownloadViewHolder);
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.permission_denial_message),
                            Toast.LENGTH_LONG)
                            .show();
                }
                break;
        }
    }

    /**
     * An empty grantResults array gives false.
     */
    private boolean isAllPermissionsGranted(int[] grantResults) {
        boolean permissionsGranted = false;
        for (int check : grantResults) {
            permissionsGranted = (check == PackageManager.PERMISSION_GRANTED);
        }
        return permissionsGranted;
    }

    /**
     * Binds each TRide in the list to a card. The list is userTourList itself, so adapter
     * positions match the indexes the activity's callbacks use.
     */
    public class ContentAdapter extends RecyclerView.Adapter<TourSelectionCardViewHolder> {

        List<TRide> tourList;

        private ContentAdapter(List<TRide> tourList) {
            this.tourList = tourList;
        }

        @Override
        public TourSelectionCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TourSelectionCardViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(TourSelectionCardViewHolder holder, int position) {
            TRide tour = null;
            // A null or empty list leaves the row unbound.
            if (tourList != null && !tourList.isEmpty()) {
                tour = tourList.get(position);
            }
            if (tour == null) {
                return;
            }
            // Binding overwrites the shared currentTour for each row as it appears, which is why
            // the click listener sets it again.
            currentTour = tour;
            if (!TextUtils.isEmpty(currentTour.getName())) {
                holder.cardTitle.setText(currentTour.getName());
                holder.cardTitle.setVisibility(View.VISIBLE);
            } else {
                holder.cardTitle.setVisibility(View.GONE);
            }
            // Whether the content exists is checked on every bind, so a finished download or a
            // deletion shows after the next refresh.
            if (isContentAvailable(currentTour.getContentPath())) {
                if (mTourDownloading) {
                    holder.download.setBackgroundResource(R.drawable.icon_start_tour);
                } else {
                    holder.download.setBackgroundResource(R.drawable.icon_start_tour);
                }
                holder.download.setContentDescription(getResources().getString(R.string.downloaded_button_text));
            } else {
                if (mTourDownloading) {
                    holder.download.setBackgroundResource(R.drawable.icon_download_tour);
                } else {
                    holder.download.setBackgroundResource(R.drawable.icon_download_tour);
                }
                holder.download.setContentDescription(getResources().getString(R.string.download_button_text));
            }

            // A tour marked as downloading hides its button, and while mTourDownloading is true
            // every row's button is disabled.
            boolean currentAndOtherTourNotDownloading = !mTourDownloading;
            if (currentTour.isDownloading()) {
                holder.download.setVisibility(View.GONE);
            } else {
                holder.download.setVisibility(View.VISIBLE);
            }
            holder.download.setEnabled(currentAndOtherTourNotDownloading);
            holder.download.setOnClickListener(view -> {
                tourSelectionCardViewHolder = holder;
                // The position is read when the button is clicked, not when the row was bound, so
                // a row that has since moved maps to the right tour.
                currentTour = tourList.get(holder.getAdapterPosition());
                onTourActionButtonClicked(holder);
            });
        }

        @Override
        public int getItemCount() {
            return tourList != null ? tourList.size() : 0;
        }

        public List<TRide> getData() {
            return tourList;
        }
    }

    private static class TourSelectionCardViewHolder extends RecyclerView.ViewHolder {

        private Button download;
        private TextView cardTitle;

        private TourSelectionCardViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            super(layoutInflater.inflate(R.layout.tour_selection_card_item, parent, false));
            cardTitle = itemView.findViewById(R.id.card_title);
            TypefaceUtils.setTypeFace(cardTitle, Typeface.NORMAL);
            final ImageView cardImageView = itemView.findViewById(R.id.card_image);
            download = itemView.findViewById(R.id.item_download_button);
            TypefaceUtils.setTypeFace(download, Typeface.NORMAL);
            download.setVisibility(View.VISIBLE);
            cardTitle.setVisibility(View.VISIBLE);
            cardImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same message resource is passed when showing and when hiding. This activity is both the
     * dialog's context and its cancel listener.
     */
    private void showProgress(boolean showProgress, int resId) {
        String displayMessage = getResources().getString(resId);
        dialogFactory.showProgressDialog(displayMessage, showProgress, this, this);
    }

    /**
     * Removes both pending runnables and cancels a running task with interruption. A cancelled
     * AsyncTask skips onPostExecute, so onTaskSuccess never runs. The screen then finishes.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        FileLog.d(LOG_TAG, "onCancel called for progress dialog");
        dialogInterface.dismiss();
        dialogInterface.cancel();
        handler.removeCallbacks(fetchTours);
        handler.removeCallbacks(initializeTours);
        if (mInitTask != null && !mInitTask.isCancelled()) {
            mInitTask.cancel(true);
        }
        // Going back
        finish();
    }

    /**
     * Wraps loadTours for background execution and always reports through onTaskSuccess;
     * onTaskFailure is never called from here.
     */
    class InitializeTourScreenTask extends AsyncTask<Void, Integer, Boolean> {

        SimpleGuiCallback initializationCallback;

        InitializeTourScreenTask(SimpleGuiCallback callback) {
            initializationCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return loadTours();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (initializationCallback != null) {
                initializationCallback.onTaskSuccess();
            }
        }
    }

    /**
     * The position is captured when the popup is built. Delete removes the content of the tour at
     * that index, while cancel and back just close the popup.
     */
    private void showDeleteConfirmationPopup(int position) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View alertDialogLayout = inflater.inflate(R.layout.layout_delete_tour_popup, null);
        TextView popupTitle = alertDialogLayout.findViewById(R.id.popup_title);
        Button deleteButton = alertDialogLayout.findViewById(R.id.switch_on);
        Button cancelButton = alertDialogLayout.findViewById(R.id.switch_off);
        // An empty tour name still fills the title format, just with an empty name.
        String tourName = userTourList.get(position).getName();
        if (!TextUtils.isEmpty(tourName)) {
            popupTitle.setText(getResources().getString(R.string.popup_delete_tour_tittle_text, tourName));
        } else {
            popupTitle.setText(getResources().getString(R.string.popup_delete_tour_tittle_text, ""));
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(alertDialogLayout);
        final Dialog dialog = alertDialogBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteButton.setOnClickListener(view -> {
            FileLog.d(LOG_TAG, "On Click Delete Tour");
            deleteContent(userTourList.get(position), position);
            dialog.dismiss();
        });
        cancelButton.setOnClickListener(view -> {
            FileLog.d(LOG_TAG, "On Click cancel delete tour");
            dialog.dismiss();
        });
        // Returns true for every key, so the dialog consumes all key presses; back only closes it.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
        });
        dialog.setOnCancelListener(dialogInterface -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Removes only the tour's stored content, not the tour itself. The row stays in the list and,
     * after the redraw, shows the download icon.
     */
    public void deleteContent(TRide tour, int position) {
        if (tour == null) {
            return;
        }
        // The row is redrawn only when the delete reports success.
        boolean isTourDeleted = assetManagerUtil.deleteFile(tour.getContentPath());
        if (mAdapter != null && isTourDeleted) {
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Called by the swipe controller for a row position. Content on storage wins over a running
     * download; any other case, or a missing list or tour, counts as not available.
     */
    @Override
    public TourState getTourAvailableStatus(int pos) {
        if (userTourList == null || userTourList.isEmpty() || userTourList.get(pos) == null) {
            return TourState.NOT_AVAILABLE;
        }
        TRide tour = userTourList.get(pos);
        if (isContentAvailable(tour.getContentPath())) {
            return TourState.AVAILABLE;
        } else if (tour.isDownloading()) {
            return TourState.DOWNLOADING;
        }
        return TourState.NOT_AVAILABLE;
    }

    /**
     * Tours without a download URL are skipped. Any dialog already shown under the same tag is
     * removed first, so only one download dialog is open at a time.
     */
    private void showDownloadTourMessage(TourSelectionCardViewHolder cardViewHolder) {
        final int position = cardViewHolder.getAdapterPosition();
        if (userTourList.get(position) == null || TextUtils.isEmpty(userTourList.get(position).getDownloadPath())) {
            return;
        }
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment frag = fm.findFragmentByTag("fragment_download_message");
        if (frag != null) {
            fm.beginTransaction().remove(frag).commit();
        }
        final FileDownloadDialogFragment downloadDialogFragment = createDownloadProgressFragment(userTourList.get(position));
        downloadDialogFragment.show(fm, "fragment_download_message");
    }

    /**
     * The dialog reports back to this activity and reads the tour's URL from its arguments under
     * download_url.
     */
    private FileDownloadDialogFragment createDownloadProgressFragment(TRide tour) {
        FileDownloadDialogFragment downloadDialogFragment = FileDownloadDialogFragment.newInstance(this);
        Bundle args = new Bundle();
        args.putString("download_url", tour.getDownloadPath());
        downloadDialogFragment.setArguments(args);
        return downloadDialogFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 9999 is the registration screen. A cancel and a success both end with the
        // pending action running on the saved card and tour; only success refreshes the side menu
        // first.
        if (requestCode == 9999) {
            if (resultCode == RESULT_CANCELED) {
                FileLog.d(LOG_TAG, "Log in operation result login cancelled or skipped");
            } else if (resultCode == RESULT_OK) {
                FileLog.d(LOG_TAG, "Log in operation result login success");
                if (mainMenuFragment != null) {
                    mainMenuFragment.updateAndRefreshSideMenu();
                }
            }
            executeAction(tourSelectionCardViewHolder, currentTour);
        }
    }
}
