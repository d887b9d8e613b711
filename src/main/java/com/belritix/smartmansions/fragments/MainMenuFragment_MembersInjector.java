/*
 * Sets four dependencies on a MainMenuFragment from Dagger providers. The constructor, or create,
 * stores one Provider per dependency; injectMembers asks each provider for a value and hands it to
 * the matching static setter, which writes straight into the fragment's field. The static setters
 * can also be called alone to set a single field. The fragment's fields must be reachable from
 * this package, since they are assigned directly.
 */
package com.belritix.smartmansions.fragments;

import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Each provider field matches exactly one fragment field and the setter of the same name.
 */
public final class MainMenuFragment_MembersInjector implements MembersInjector<MainMenuFragment> {
  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  private final Provider<FeatureConfiguration> featureSetProvider;

  private final Provider<RegistrationApi> registrationProvider;

  private final Provider<AssetManagerUtil> assetManagerUtilProvider;

  public MainMenuFragment_MembersInjector(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<FeatureConfiguration> featureSetProvider,
      Provider<RegistrationApi> registrationProvider,
      Provider<AssetManagerUtil> assetManagerUtilProvider) {
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
    this.featureSetProvider = featureSetProvider;
    this.registrationProvider = registrationProvider;
    this.assetManagerUtilProvider = assetManagerUtilProvider;
  }

  /**
   * Static factory returning the same object the constructor would build, typed as the Dagger
   * interface.
   */
  public static MembersInjector<MainMenuFragment> create(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<FeatureConfiguration> featureSetProvider,
      Provider<RegistrationApi> registrationProvider,
      Provider<AssetManagerUtil> assetManagerUtilProvider) {
    return new MainMenuFragment_MembersInjector(
        sharedPreferencesManagerProvider,
        featureSetProvider,
        registrationProvider,
        assetManagerUtilProvider);
  }

  @Override
  public void injectMembers(MainMenuFragment instance) {
    // Providers are asked in this order: preferences, features, registration, asset helper. Each
    // call to injectMembers calls get again, so what each injection receives is whatever the
    // provider returns at that moment.
    injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
    injectFeatureSet(instance, featureSetProvider.get());
    injectRegistration(instance, registrationProvider.get());
    injectAssetManagerUtil(instance, assetManagerUtilProvider.get());
  }

  /**
   * Assigns without checks; a null from a provider ends up in the field as is.
   */
  public static void injectSharedPreferencesManager(
      MainMenuFragment instance, SharedPreferencesManager sharedPreferencesManager) {
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }

  public static void injectFeatureSet(MainMenuFragment instance, FeatureConfiguration featureSet) {
    instance.featureSet = featureSet;
  }

  public static void injectRegistration(MainMenuFragment instance, RegistrationApi registration) {
    instance.registration = registration;
  }

  public static void injectAssetManagerUtil(
      MainMenuFragment instance, AssetManagerUtil assetManagerUtil) {
    instance.assetManagerUtil = assetManagerUtil;
  }
}
