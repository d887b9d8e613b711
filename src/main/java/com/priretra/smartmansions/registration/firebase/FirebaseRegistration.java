package com.priretra.smartmansions.registration.firebase;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.utils.FileLog;
import com.firebase.ui.auth.SignInActivity;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.inject.Inject;

/**
 * Sign-in through the Firebase sign-in screen. Which places offer sign-in comes from bool
 * resources. The signed-in name is kept in a small file in the app's content folder
 * ({@link SmartMansion#getContentStoragePath()}, set when the app starts), so every instance
 * and every later start of the app sees the same user; wiping that folder signs the user out
 * with the rest of the app's data.
 */
public class FirebaseRegistration implements RegistrationApi {
    private static final String TAG = FirebaseRegistration.class.getSimpleName();

    private static final String REGISTERED_USER_FILE = "registered_user_name";

    /** Whether sign-in is offered, by place: 0 app start, 1 demo tour, 2 full tour, 3 side menu. */
    private final boolean[] mEnabledTypes;

    @Inject
    public FirebaseRegistration(Resources resources) {
        mEnabledTypes = new boolean[] {
                resources.getBoolean(R.bool.enable_registration_on_app_start),
                resources.getBoolean(R.bool.enable_registration_for_demo_tour),
                resources.getBoolean(R.bool.enable_registration_for_full_tour),
                resources.getBoolean(R.bool.enable_registration_in_side_menu)
        };
    }

    @Override
    public boolean isRegistrationFeatureEnabled(int type) {
        return mEnabledTypes[type];
    }

    @Override
    public boolean shouldDisplayRegistrationScreen() {
        return TextUtils.isEmpty(getRegisteredUserName());
    }

    /**
     * The sign-in screen reports the name to a receiver of this class before its result reaches
     * the activity, so the user is stored by the time the activity hears of the sign-in.
     */
    @Override
    public void displayRegistrationScreen(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SignInActivity.class);
        intent.putExtra(SignInActivity.EXTRA_RESULT_RECEIVER, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == Activity.RESULT_OK) {
                    saveRegisteredUserName(resultData.getString(SignInActivity.EXTRA_USER_NAME));
                }
            }
        });
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getRegisteredUserName() {
        File file = getRegisteredUserFile();
        if (!file.exists()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return reader.readLine();
        } catch (IOException e) {
            FileLog.e(TAG, "Unable to read the signed-in user", e);
            return null;
        }
    }

    @Override
    public void signOut() {
        getRegisteredUserFile().delete();
    }

    private void saveRegisteredUserName(String userName) {
        File file = getRegisteredUserFile();
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            writer.write(userName);
        } catch (IOException e) {
            FileLog.e(TAG, "Unable to store the signed-in user", e);
        }
    }

    private File getRegisteredUserFile() {
        return new File(SmartMansion.getContentStoragePath(), REGISTERED_USER_FILE);
    }
}
