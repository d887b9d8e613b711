package com.belritix.smartmansions.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Shows and hides the one progress dialog of a screen. Showing a new one first dismisses the one
 * already shown; backing out of the dialog cancels it and calls the listener given with it.
 */
public class DialogFactory {
    private static final String TAG = DialogFactory.class.getSimpleName();

    private ProgressDialog mProgressDialog;

    /**
     * Shows or hides the progress dialog.
     * @param message the text of the dialog
     * @param show true to show it, false to dismiss the one shown
     * @param activity the screen the dialog belongs to
     * @param cancelListener called when the user cancels the dialog; may be null
     */
    public void showProgressDialog(String message, boolean show, Activity activity,
                                   DialogInterface.OnCancelListener cancelListener) {
        // Dismissing first keeps at most one dialog shown, and is all that happens when show is
        // false.
        dismissProgressDialog();
        if (show) {
            FileLog.d(TAG, "showProgressDialog: " + message);
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(true);
            // Back cancels the dialog and calls the listener; a touch outside it does nothing.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(cancelListener);
            mProgressDialog.show();
        }
    }

    /**
     * Dismisses the progress dialog if one is shown.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Cleared even when the dialog was no longer showing, so a later dismiss does nothing.
            mProgressDialog = null;
        }
    }
}
