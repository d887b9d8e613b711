/*
 * Injects DownloadTourActivity's three @Inject fields from providers in the Dagger
 * members-injection style. It holds one provider each for the feature configuration, the
 * preferences manager and the asset utility. injectMembers takes one instance from each provider
 * and assigns it straight to the activity's field. Each assignment is also exposed as a static
 * method, so callers can set a single field on its own. This direct access is why those fields are
 * protected rather than private in the activity.
 */
package com.belritix.smartmansions;

import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadTourActivity_MembersInjector implements MembersInjector<DownloadTourActivity> {
  private final Provider<FeatureConfiguration> mFeaturesProvider;

  private final Provider<SharedPreferencesManager> mSharedPreferencesManagerProvider;

  private final Provider<AssetManagerUtil> assetManagerUtilProvider;

  public DownloadTourActivity_MembersInjector(Provider<FeatureConfiguration> mFeaturesProvider,
      Provider<SharedPreferencesManager> mSharedPreferencesManagerProvider,
      Provider<AssetManagerUtil> assetManagerUtilProvider) {
    this.mFeaturesProvider = mFeaturesProvider;
    this.mSharedPreferencesManagerProvider = mSharedPreferencesManagerProvider;
    this.assetManagerUtilProvider = assetManagerUtilProvider;
  }

  public static MembersInjector<DownloadTourActivity> create(
      Provider<FeatureConfiguration> mFeaturesProvider,
      Provider<SharedPreferencesManager> mSharedPreferencesManagerProvider,
      Provider<AssetManagerUtil> assetManagerUtilProvider) {
    // Factory equivalent to the constructor, keeping the given providers for later injectMembers
    // calls.
    return new DownloadTourActivity_MembersInjector(
        mFeaturesProvider, mSharedPreferencesManagerProvider, assetManagerUtilProvider);
  }

  @Override
  public void injectMembers(DownloadTourActivity instance) {
    // Calls get() on each provider at every injection, so whether instances are shared depends on
    // how the providers are scoped.
    injectMFeatures(instance, mFeaturesProvider.get());
    injectMSharedPreferencesManager(instance, mSharedPreferencesManagerProvider.get());
    injectAssetManagerUtil(instance, assetManagerUtilProvider.get());
  }

  /**
   * Plain field writes with no null checks; they overwrite whatever value the field held before.
   */
  public static void injectMFeatures(DownloadTourActivity instance, FeatureConfiguration mFeatures) {
    instance.mFeatures = mFeatures;
  }

  public static void injectMSharedPreferencesManager(
      DownloadTourActivity instance, SharedPreferencesManager mSharedPreferencesManager) {
    instance.mSharedPreferencesManager = mSharedPreferencesManager;
  }

  public static void injectAssetManagerUtil(
      DownloadTourActivity instance, AssetManagerUtil assetManagerUtil) {
    instance.assetManagerUtil = assetManagerUtil;
  }
}
