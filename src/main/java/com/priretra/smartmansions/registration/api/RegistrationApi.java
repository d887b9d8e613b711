package com.priretra.smartmansions.registration.api;

import android.app.Activity;

/**
 * Sign-in of the app's user. Screens ask whether their kind of sign-in is switched on and still
 * due, show the sign-in screen for a result, read the signed-in name and sign out.
 */
public interface RegistrationApi {

    /**
     * @param type where sign-in is offered: 0 at app start, 1 before a demo tour, 2 before a full
     *             tour, 3 in the side menu
     * @return true when sign-in is switched on for that place
     */
    boolean isRegistrationFeatureEnabled(int type);

    /**
     * @return true while nobody is signed in
     */
    boolean shouldDisplayRegistrationScreen();

    /**
     * Starts the sign-in screen; the activity gets RESULT_OK after a sign-in and RESULT_CANCELED
     * otherwise, under the given request code.
     */
    void displayRegistrationScreen(Activity activity, int requestCode);

    /**
     * @return the signed-in user's name, or null when nobody is signed in
     */
    String getRegisteredUserName();

    /**
     * Forgets the signed-in user.
     */
    void signOut();
}
