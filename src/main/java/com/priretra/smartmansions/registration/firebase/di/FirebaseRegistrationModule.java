package com.priretra.smartmansions.registration.firebase.di;

import com.priretra.smartmansions.registration.api.RegistrationApi;
import com.priretra.smartmansions.registration.firebase.FirebaseRegistration;

import dagger.Module;
import dagger.Provides;

/**
 * Binds the Firebase sign-in as the app's {@link RegistrationApi}.
 */
@Module
public class FirebaseRegistrationModule {

    @Provides
    public RegistrationApi provideRegistrationApi(FirebaseRegistration firebaseRegistration) {
        return firebaseRegistration;
    }
}
