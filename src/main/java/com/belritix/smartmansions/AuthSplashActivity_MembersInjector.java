/*
 * Sets the four injected fields of an AuthSplashActivity from the Providers given at construction.
 * injectMembers calls get() on each provider in turn, so every call replaces earlier values with
 * fresh provider results, and the static inject methods set one field alone. The fields are
 * protected, which this class reaches because it shares the package.
 */
package com.belritix.smartmansions;

import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthSplashActivity_MembersInjector implements MembersInjector<AuthSplashActivity> {
  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  private final Provider<DialogFactory> dialogFactoryProvider;

  private final Provider<RegistrationApi> registrationProvider;

  private final Provider<AssetManagerUtil> assetManagerUtilProvider;

  public AuthSplashActivity_MembersInjector(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<RegistrationApi> registrationProvider,
      Provider<AssetManagerUtil> assetManagerUtilProvider) {
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
    this.dialogFactoryProvider = dialogFactoryProvider;
    this.registrationProvider = registrationProvider;
    this.assetManagerUtilProvider = assetManagerUtilProvider;
  }

  /**
   * Static factory that only forwards the four providers to the constructor.
   */
  public static MembersInjector<AuthSplashActivity> create(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<RegistrationApi> registrationProvider,
      Provider<AssetManagerUtil> assetManagerUtilProvider) {
    return new AuthSplashActivity_MembersInjector(
        sharedPreferencesManagerProvider, dialogFactoryProvider,
        registrationProvider, assetManagerUtilProvider);
  }

  @Override
  public void injectMembers(AuthSplashActivity instance) {
    // Order is shared preferences, dialog factory, registration, then asset util; if a provider
    // throws, the fields after it keep their earlier values.
    injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
    injectDialogFactory(instance, dialogFactoryProvider.get());
    injectRegistration(instance, registrationProvider.get());
    injectAssetManagerUtil(instance, assetManagerUtilProvider.get());
  }

  public static void injectSharedPreferencesManager(
      AuthSplashActivity instance, SharedPreferencesManager sharedPreferencesManager) {
    // Each setter assigns directly with no check, so a null from a provider ends up in the field.
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }

  public static void injectDialogFactory(
      AuthSplashActivity instance, DialogFactory dialogFactory) {
    instance.dialogFactory = dialogFactory;
  }

  public static void injectRegistration(
      AuthSplashActivity instance, RegistrationApi registration) {
    instance.registration = registration;
  }

  public static void injectAssetManagerUtil(
      AuthSplashActivity instance, AssetManagerUtil assetManagerUtil) {
    instance.assetManagerUtil = assetManagerUtil;
  }
}
