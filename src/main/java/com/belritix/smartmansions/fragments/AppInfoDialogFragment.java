/*
 * Shows a dialog with the app's version name, styled fonts and a close button. onCreateDialog
 * removes the title and background, onCreateView inflates the layout, and onViewCreated caches the
 * activity and fills the views. Each time the dialog is resumed, onResume sets the window width to
 * 80% of the display. The back key is consumed, so the dialog closes through the close button or a
 * touch outside.
 */
package com.belritix.smartmansions.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

/**
 * <code>AppInfoDialogFragment</code> is used to show application information
 * such as its version.
 */
public class AppInfoDialogFragment extends DialogFragment {

    public static final String TAG = "AppInfoDialogFragment";

    /**
     * Set in onViewCreated just before initializeViewControls, which needs it for the package
     * lookup.
     */
    private Activity activity;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Window features have to be requested before content is added, so this is done when
            // the dialog is created, ahead of onCreateView.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.info_dialog_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        initializeViewControls(view);
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        WindowManager windowManager = null;
        if (window != null) {
            windowManager = window.getWindowManager();
        }
        if (windowManager != null) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            // For example, a display 1080 pixels wide gives a dialog 864 pixels wide; the height
            // is set to MATCH_PARENT.
            int width = (int) (0.8 * size.x);
            window.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface v, int keyCode, KeyEvent event) {
                // Returning true consumes every back key event, so back never cancels the dialog;
                // any other key is left to normal handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        super.onResume();
    }

    /**
     * The base dismiss handling removes the fragment, so a closed dialog does not come back when
     * the activity is recreated.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    /**
     * Cancelling by an outside touch still closes the dialog; nothing extra happens here.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {

    }

    /**
     * Initialize the view controls
     *
     * @param view - canvas of the dialog
     */
    private void initializeViewControls(final View view) {

        //Set the Font
        final TextView infoHeader = view.findViewById(R.id.info_header);
        TypefaceUtils.setTypeFace(infoHeader, Typeface.BOLD);

        final TextView versionText = view.findViewById(R.id.version_textview);
        TypefaceUtils.setTypeFace(versionText, Typeface.NORMAL);


        final Resources resources = getResources();
        try {
            String versionTextContent = resources.getString(R.string.version_text);
            // The version name is appended to the localized label with a single space between
            // them.
            final PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            if (null != packageInfo) {
                versionTextContent = versionTextContent + " " + packageInfo.versionName;
            }
            versionText.setText(versionTextContent);
        } catch (final PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version view keeps the text from the layout.
            FileLog.e(TAG, "onCreate" + Log.getStackTraceString(e));
        }

        final TextView poweredByText = view.findViewById(R.id.powerdby_textview);
        TypefaceUtils.setTypeFace(poweredByText, Typeface.NORMAL);

        final ImageView buttonCancel = view.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Simply dismiss to close
                dismiss();
            }
        });

    }
}
