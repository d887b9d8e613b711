/*
 * Shows a modal dialog with three choices (rate, feedback, no thanks); each reports to a
 * RatingCallback and then dismisses the dialog. onCreateDialog makes the dialog title-less,
 * transparent and not cancelable, and onResume sizes it to three quarters of the display width and
 * swallows the back key, so only the buttons close it. The callback must be set through
 * setRatingCallback before a button is tapped; while it is null the buttons only dismiss.
 */
package com.belritix.smartmansions.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.RatingDialogs;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

public class RatingDialogFragment extends DialogFragment {

    public static final String TAG = "RatingDialogFragment";
    private Activity activity;
    /**
     * Held only in this field, so a fragment recreated by the system has it null until it is set
     * again.
     */
    private RatingDialogs.RatingCallback ratingCallback;

    public void setRatingCallback(RatingDialogs.RatingCallback ratingCallback) {
        this.ratingCallback = ratingCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestFeature has to come before the dialog's content is set, which is why it is
            // done here, before the view is created.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Together these stop both the back key and a touch outside the dialog from cancelling it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_rating_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.activity = getActivity();

        initializeViewControls(view);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onResume() {
        // If the window or its manager is null the sizing is skipped and the layout's own size is
        // kept.
        Window window = getDialog().getWindow();

        WindowManager wm = null;
        if(window!=null)
            wm = window.getWindowManager();

        if(wm!=null){
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);

            // A display 1080 pixels wide gives a dialog width of 810; the height wraps its
            // content.
            int width = (int) (size.x * 0.75);

            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        // Set on every resume, replacing any listener set earlier.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Returning true consumes the back key so the dialog never sees it; every other
                // key returns false and is handled as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    return true; // pretend we've processed it
                } else
                    return false; // pass on to be processed as normal
            }
        });
        super.onResume();
    }

    private void initializeViewControls(View view) {
        // Rate in playstore.
        Button rateInPlayStore = view.findViewById(R.id.rate_play_store);
        // Each button is wired only if the layout contains it, so a missing id just leaves that
        // choice out.
        if (rateInPlayStore != null) {
            TypefaceUtils.setTypeFace(rateInPlayStore, Typeface.NORMAL);
            rateInPlayStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before dismiss, while the dialog is still showing.
                    if (ratingCallback != null) {
                        ratingCallback.rateApplication();
                    }
                    dismiss();
                }
            });
        }

        // Provide Feedback.
        Button feedback = view.findViewById(R.id.feedback);
        if (feedback != null) {
            TypefaceUtils.setTypeFace(feedback, Typeface.NORMAL);
            feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ratingCallback != null) {
                        ratingCallback.provideFeedback();
                    }
                    dismiss();
                }
            });
        }

        // No, Thanks button.
        Button showLater = view.findViewById(R.id.show_later);
        if (showLater != null) {
            TypefaceUtils.setTypeFace(showLater, Typeface.NORMAL);
            showLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ratingCallback != null) {
                        ratingCallback.noThanks();
                    }
                    dismiss();
                }
            });
        }
    }
}
