package com.priretra.smartmansions.registration.firebase.di;

import com.priretra.smartmansions.registration.api.RegistrationApi;
import com.priretra.smartmansions.registration.firebase.FirebaseRegistration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Hands out the RegistrationApi binding of the module, built from a FirebaseRegistration supplied
 * by the provider.
 */
public final class FirebaseRegistrationModule_ProvideRegistrationApiFactory implements Factory<RegistrationApi> {
  private final FirebaseRegistrationModule module;

  private final Provider<FirebaseRegistration> firebaseRegistrationProvider;

  public FirebaseRegistrationModule_ProvideRegistrationApiFactory(FirebaseRegistrationModule module,
      Provider<FirebaseRegistration> firebaseRegistrationProvider) {
    this.module = module;
    this.firebaseRegistrationProvider = firebaseRegistrationProvider;
  }

  @Override
  public RegistrationApi get() {
    return provideRegistrationApi(module, firebaseRegistrationProvider.get());
  }

  public static FirebaseRegistrationModule_ProvideRegistrationApiFactory create(
      FirebaseRegistrationModule module, Provider<FirebaseRegistration> firebaseRegistrationProvider) {
    return new FirebaseRegistrationModule_ProvideRegistrationApiFactory(module, firebaseRegistrationProvider);
  }

  public static RegistrationApi provideRegistrationApi(FirebaseRegistrationModule instance,
      FirebaseRegistration firebaseRegistration) {
    return Preconditions.checkNotNull(instance.provideRegistrationApi(firebaseRegistration), "Cannot return null from a non-@Nullable @Provides method");
  }
}
