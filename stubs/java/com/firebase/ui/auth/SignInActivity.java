package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the Firebase sign-in service's sign-in screen (Firebase Authentication with its
 * ready-made sign-in UI; no Firebase project can be reached here). The user enters a name and
 * signs in, or goes back. Signing in sends the name, under {@link #EXTRA_USER_NAME}, with
 * RESULT_OK to the {@link ResultReceiver} the caller passes in {@link #EXTRA_RESULT_RECEIVER}, so
 * that whoever keeps the signed-in user learns of it even though the activity result goes to the
 * calling screen; that result is RESULT_OK. Back returns RESULT_CANCELED.
 * <p>
 * The views are built in code; the name field and the sign-in button carry the ids
 * {@code android.R.id.edit} and {@code android.R.id.button1}.
 */
public class SignInActivity extends Activity {

    /** The signed-in name, in the bundle sent to the receiver. */
    public static final String EXTRA_USER_NAME = "user_name";

    /** The {@link ResultReceiver} told of a sign-in with RESULT_OK and the name. */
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
        receiver.send(RESULT_OK, signedIn);
        setResult(RESULT_OK);
        finish();
    }
}
