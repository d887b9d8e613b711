package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Firebase sign-in service's sign-in screen (Firebase Authentication with its
 * ready-made sign-in UI; no Firebase project can be reached here). The user enters a name and
 * signs in, or cancels. Signing in returns RESULT_OK with the name in {@link #EXTRA_USER_NAME},
 * and also sends it, under the same key, to the {@link ResultReceiver} the caller may pass in
 * {@link #EXTRA_RESULT_RECEIVER}, so that whoever keeps the signed-in user learns of it even
 * though the activity result goes to the calling screen. Cancel or back returns RESULT_CANCELED.
 * <p>
 * The views are built in code; the name field, the sign-in button and the cancel button carry
 * the ids {@code android.R.id.edit}, {@code android.R.id.button1} and {@code android.R.id.button2}.
 */
public class SignInActivity extends Activity {

    /** The signed-in name, in the result intent and in the bundle sent to the receiver. */
    public static final String EXTRA_USER_NAME = "user_name";

    /** An optional {@link ResultReceiver} told of a sign-in with RESULT_OK and the name. */
    public static final String EXTRA_RESULT_RECEIVER = "result_receiver";

    private EditText mNameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView prompt = new TextView(this);
        prompt.setText("Sign in with your name");
        layout.addView(prompt);

        mNameField = new EditText(this);
        mNameField.setId(android.R.id.edit);
        mNameField.setHint("Name");
        mNameField.setSingleLine(true);
        layout.addView(mNameField, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button signInButton = new Button(this);
        signInButton.setId(android.R.id.button1);
        signInButton.setText("Sign in");
        signInButton.setOnClickListener(view -> signIn());
        layout.addView(signInButton);

        Button cancelButton = new Button(this);
        cancelButton.setId(android.R.id.button2);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        layout.addView(cancelButton);

        setContentView(layout);
    }

    /**
     * Signs in with the entered name; an empty name is refused and the screen stays.
     */
    private void signIn() {
        String name = mNameField.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            mNameField.setError("Enter your name");
            return;
        }
        Bundle signedIn = new Bundle();
        signedIn.putString(EXTRA_USER_NAME, name);
        ResultReceiver receiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);
        if (receiver != null) {
            receiver.send(RESULT_OK, signedIn);
        }
        setResult(RESULT_OK, new Intent().putExtras(signedIn));
        finish();
    }
}
