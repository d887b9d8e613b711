/*
 * Shows a scrollable list of selection cards and wires up header text, a back button, tap handling
 * and, on one screen type, swipe-to-delete of downloaded tour content. onCreate builds the
 * presenter with this fragment as its view, and onViewCreated binds the views and hands the
 * fragment arguments to it. Card lists then arrive through displaySelectionView, which builds the
 * header and adapter, or updateSelectionView, which swaps adapter data. Card taps go to the
 * hosting activity. Swipe deletes go through a confirmation popup and then AssetManagerUtil, and a
 * finished purchase asks the presenter to refresh with the same arguments.
 */
package com.zalnenor.android.ui.selection.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.inapppurchase.InAppPurchaseCallback;
import com.belritix.smartmansions.tools.AbstractGuiCallback;
import com.belritix.smartmansions.tools.TourState;
import com.belritix.smartmansions.ui.SwipeController;
import com.belritix.smartmansions.ui.SwipeControllerActions;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.zalnenor.android.ui.selection.SelectionConstants;
import com.zalnenor.android.ui.selection.model.SelectionCardItem;
import com.zalnenor.android.ui.selection.presenter.SelectCardPresentable;
import com.zalnenor.android.ui.selection.presenter.SelectCardPresenter;
import com.zalnenor.android.ui.selection.utils.CardOnClickListener;
import com.zalnenor.android.ui.selection.utils.CardSelectionAdapter;

import java.util.List;

/**
 * Implements several callback interfaces so the adapter, the swipe controller and the purchase
 * flow can all report back to this one object.
 */
public class SelectionFragment extends Fragment implements SelectionViewable, SelectionConstants, CardOnClickListener, SwipeController.TourAvailableCallback, InAppPurchaseCallback {
    private static final String TAG = SelectionFragment.class.getSimpleName();

    private TextView headerText;
    private TextView backButton;

    /**
     * Cached in onCreate and possibly null, which is why most uses below check it first.
     */
    private Activity activity;
    /**
     * Stays null when no arguments were set, and the presenter calls then receive null.
     */
    private Bundle arguments;

    private SelectCardPresentable selectCardPresentable;
    private RecyclerView recyclerView;
    private CardSelectionAdapter adapter;
    private SwipeController swipeController;
    private DialogFactory dialogFactory;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_select_mansion, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            arguments = getArguments();
        }
        activity = getActivity();
        dialogFactory = new DialogFactory();
        // Gives the presenter the application context when an activity is present, so it does not
        // hold the activity, and falls back to getContext otherwise.
        Context context = (activity != null) ? activity.getApplicationContext() : getContext();
        selectCardPresentable = new SelectCardPresenter(context, this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerText = view.findViewById(R.id.screen_header);
        if (headerText != null) {
            TypefaceUtils.setTypeFace(headerText, Typeface.NORMAL);
        }

        backButton = view.findViewById(R.id.back_button);
        if (backButton != null) {
            TypefaceUtils.setTypeFace(backButton, Typeface.BOLD);
        }
        recyclerView = view.findViewById(R.id.recycler_view);
        // Must run after recyclerView is bound, since the display callbacks configure it.
        selectCardPresentable.initializeSelectionView(arguments);
    }

    @Override
    public void displaySelectionView(@NonNull List<SelectionCardItem> cardItems, int screenType) {
        // Header setup runs first; for screen type 1 it also attaches the swipe controller to the
        // already bound recyclerView.
        initScreenHeader(screenType);
        initRecyclerView(cardItems, screenType);
    }

    @Override
    public void updateSelectionView(@NonNull List<SelectionCardItem> cardItems, final int screenType) {
        // If no display has happened yet there is no adapter, and the new items are dropped.
        if (adapter != null) {
            adapter.updateAdapterData(cardItems);
        }
        // A fragment_type of 1 corresponds to the swipe screen, so the decorations are recomputed
        // to match the changed data.
        if (arguments != null && 1 == arguments.getInt("fragment_type")) {
            recyclerView.invalidateItemDecorations();
        }
    }

    /**
     * Re-requests card data with the original arguments instead of rebuilding the fragment.
     */
    public void refreshFragment() {
        selectCardPresentable.updateSelectionView(arguments);
    }

    private void initRecyclerView(@NonNull List<SelectionCardItem> cardItems, final int screenType) {
        // Each display call creates a fresh adapter that replaces any earlier one.
        adapter = new CardSelectionAdapter(activity, this, screenType, cardItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void initSwipeMenuItems() {
        // The right-side action only opens the delete popup for AVAILABLE tours whose card still
        // resolves at that position.
        swipeController = new SwipeController(activity, new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position, TourState tourAvailableStatus) {
                if (tourAvailableStatus == TourState.AVAILABLE) {
                    SelectionCardItem cardItem = null;
                    if (null != adapter)
                        cardItem = adapter.getSelectionCardItemForPosition(position);
                    if (cardItem != null) {
                        showDeleteConfirmationPopup(cardItem, position);
                    }
                }
            }
        }, this, true);

        // ItemTouchHelper turns swipe gestures on the list into calls on swipeController.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeController);
        itemTouchHelper.attachToRecyclerView(recyclerView);


        // Hands the canvas to the swipe controller on every draw pass of the list.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });
    }

    private void initScreenHeader(int screenType) {
        // All branches set the header. Only type 1 installs swipe handling, and the default branch
        // hides the back button. Types 1 and 2 only ever make the button visible, so otherwise it
        // keeps its layout visibility.
        switch (screenType) {
            case 2:
                setHeaderText();
                if (isBackButtonEnabled(2)) {
                    setBackButtonVisibility(View.VISIBLE);
                }
                break;
            case 1:
                setHeaderText();
                if (isBackButtonEnabled(1)) {
                    setBackButtonVisibility(View.VISIBLE);
                }
                initSwipeMenuItems();
                break;
            default:
                setHeaderText();
                setBackButtonVisibility(View.GONE);
                break;
        }
    }

    private boolean isBackButtonEnabled(int screenType) {
        // Without an activity the resource cannot be read, so the button is treated as enabled.
        if (activity == null)
            return true;

        // For example, if the landing-screen integer is 2, a type-2 screen gets no visible back
        // button while a type-1 screen does.
        return (screenType != activity.getResources().getInteger(R.integer.mansion_selection_landing_screen));
    }

    private void setHeaderText() {
        final String headerText = selectCardPresentable.getHeaderText(arguments);
        // A null or empty header from the presenter leaves the layout's text unchanged.
        if (this.headerText != null && !TextUtils.isEmpty(headerText)) {
            this.headerText.setText(headerText);
        }
    }

    private void setBackButtonVisibility(int visibility) {
        if (backButton != null) {
            backButton.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                // The click listener is attached only when the button becomes visible.
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackButtonClick();
                    }
                });
            }
        }
    }

    private void onBackButtonClick() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }


    @Override
    public void onCardItemClick(SelectionCardItem item, int screenType) {
        if (activity != null)
            ((SelectionHomeActivity)activity).onCardItemClick(item, screenType);
    }

    @Override
    public void onCardActionItemClick(SelectionCardItem item, int actionType) {
        if (activity != null)
            ((SelectionHomeActivity)activity).onCardActionItemClick(item, actionType, this);
    }

    private void showDeleteConfirmationPopup(final SelectionCardItem cardItem, final int position) {
        // Inflated without a parent because the dialog's window becomes its container.
        ViewGroup deleteTourAlertView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_delete_tour_popup, null);

        TextView deleteTourMessage = deleteTourAlertView.findViewById(R.id.popup_title);
        Button deleteButton = deleteTourAlertView.findViewById(R.id.switch_on);
        Button noButton = deleteTourAlertView.findViewById(R.id.switch_off);

        String contentToDelete = cardItem.getTourDisplayName();
        if (!TextUtils.isEmpty(contentToDelete)) {
            deleteTourMessage.setText(getResources().getString(R.string.popup_delete_tour_tittle_text, contentToDelete));
        } else {
            // Formats with an empty string when the name is missing, so the placeholder is always
            // filled.
            deleteTourMessage.setText(getResources().getString(R.string.popup_delete_tour_tittle_text, ""));
        }

        final AlertDialog.Builder deleteTourAlertBuilder = new AlertDialog.Builder(activity);
        deleteTourAlertBuilder.setView(deleteTourAlertView);
        final Dialog deleteTourAlert = deleteTourAlertBuilder.create();
        // The window feature is requested before show, where it still takes effect.
        deleteTourAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // handle delete button
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.d(TAG, "On Click Delete Tour");
                deleteTourAlert.dismiss();
                // Dismisses first, then deletes using the position captured when the popup opened.
                deleteContent(cardItem.getContentPath(), position);
            }
        });

        // handle cancel button
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.d(TAG, "On Click cancel delete tour");
                deleteTourAlert.dismiss();
            }
        });

        // Returns true for every key, so all keys are consumed; only Back closes the popup.
        deleteTourAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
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

        // show popup
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && deleteTourAlert.getWindow() != null) {
            deleteTourAlert.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));
        }
        deleteTourAlert.show();
    }

    private void deleteContent(@NonNull final String contentPath, final int position) {
        // An empty path returns before the progress dialog is shown, so there is nothing to hide
        // afterward.
        if (TextUtils.isEmpty(contentPath)) return;
        // The progress dialog stays up until onSuccess hides it.
        showProgressDialog(true);
        AssetManagerUtil assetManagerUtil = new AssetManagerUtil(activity.getApplicationContext());
        assetManagerUtil.deleteFile(contentPath, new AbstractGuiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                showProgressDialog(false);
                // Only a true result redraws the card at that position. The item is not removed,
                // so it re-renders with its new state; a false result just hides the progress
                // dialog.
                if (adapter != null && result) {
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onProgress(Object stage, Object progress) {

            }
        });
    }

    /**
     * Checks the file system on every call. It relies on activity being non-null.
     */
    public boolean isContentAvailable(@NonNull final String path) {
        AssetManagerUtil assetManagerUtil = new AssetManagerUtil(activity.getApplicationContext());
        return assetManagerUtil.exists(path);
    }

    @Override
    public TourState getTourAvailableStatus(int position) {
        SelectionCardItem cardItem = null;
        if (null != adapter)
            cardItem = adapter.getSelectionCardItemForPosition(position);
        if (cardItem != null) {
            if (cardItem.getTourType() == 1)
                return TourState.NOT_AVAILABLE;

            return isContentAvailable(cardItem.getContentPath()) ? TourState.AVAILABLE : TourState.NOT_AVAILABLE;
        }
        return TourState.NOT_AVAILABLE;
    }

    @Override
    public void onPurchaseFinished() {
        refreshFragment();
    }

    private void showProgressDialog(final boolean show) {
        // Passing false hides the dialog that a previous call with true showed.
        if (dialogFactory != null) dialogFactory.showProgressDialog(getResources().getString(R.string.please_wait), show, activity, null);
    }
}
