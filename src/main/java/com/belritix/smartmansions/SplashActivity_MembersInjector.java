/*
 * Dagger members injector for SplashActivity. It holds one Provider per @Inject field and stores
 * them unread until injectMembers runs. That method then pulls a value from each provider and
 * writes it straight into the activity's protected field through the static inject methods.
 */
package com.belritix.smartmansions;

import android.content.Context;

import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<Context> contextProvider;

  private final Provider<FeatureConfiguration> featureConfigurationProvider;

  private final Provider<SharedPreferencesManager> sharedPreferencesProvider;

  private final Provider<DialogFactory> dialogFactoryProvider;

  private final Provider<RegistrationApi> registrationProvider;

  public SplashActivity_MembersInjector(
      Provider<Context> contextProvider,
      Provider<FeatureConfiguration> featureConfigurationProvider,
      Provider<SharedPreferencesManager> sharedPreferencesProvider,
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<RegistrationApi> registrationProvider) {
    this.contextProvider = contextProvider;
    this.featureConfigurationProvider = featureConfigurationProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.dialogFactoryProvider = dialogFactoryProvider;
    this.registrationProvider = registrationProvider;
  }

  /**
   * Only wraps the constructor; no provider is asked for a value here.
   */
  public static MembersInjector<SplashActivity> create(
      Provider<Context> contextProvider,
      Provider<FeatureConfiguration> featureConfigurationProvider,
      Provider<SharedPreferencesManager> sharedPreferencesProvider,
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<RegistrationApi> registrationProvider) {
    return new SplashActivity_MembersInjector(
        contextProvider,
        featureConfigurationProvider,
        sharedPreferencesProvider,
        dialogFactoryProvider,
        registrationProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // get() is called on each provider at injection time, so whether instances are shared depends
    // on how the component binds them.
    injectContext(instance, contextProvider.get());
    injectFeatureConfiguration(instance, featureConfigurationProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectDialogFactory(instance, dialogFactoryProvider.get());
    injectRegistration(instance, registrationProvider.get());
  }

  /**
   * The static setters write protected fields directly, which works because the injector sits in
   * the same package as SplashActivity; they can also be called on their own with an existing
   * instance.
   */
  public static void injectContext(SplashActivity instance, Context context) {
    instance.context = context;
  }

  public static void injectFeatureConfiguration(
      SplashActivity instance, FeatureConfiguration featureConfiguration) {
    instance.featureConfiguration = featureConfiguration;
  }

  public static void injectSharedPreferences(
      SplashActivity instance, SharedPreferencesManager sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectDialogFactory(SplashActivity instance, DialogFactory dialogFactory) {
    instance.dialogFactory = dialogFactory;
  }

  public static void injectRegistration(SplashActivity instance, RegistrationApi registration) {
    instance.registration = registration;
  }
}
