/*
 * Fills three fields of a TourActivity with a dialog factory, a shared-preferences manager and an
 * asset-manager utility, each taken from its own Provider. The providers are stored once, by the
 * constructor or create; injectMembers then asks each provider for a value on every call and
 * passes it to the matching static inject method, which callers can also use to set one field
 * alone.
 */
package com.belritix.smartmansions;

import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TourActivity_MembersInjector implements MembersInjector<TourActivity> {
  private final Provider<DialogFactory> dialogFactoryProvider;

  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  private final Provider<AssetManagerUtil> assetManagerUtilProvider;

  public TourActivity_MembersInjector(
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<AssetManagerUtil> assetManagerUtilProvider) {
    this.dialogFactoryProvider = dialogFactoryProvider;
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
    this.assetManagerUtilProvider = assetManagerUtilProvider;
  }

  /**
   * Static factory that does the same as the constructor but returns the injector typed as the
   * MembersInjector interface.
   */
  public static MembersInjector<TourActivity> create(
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<AssetManagerUtil> assetManagerUtilProvider) {
    return new TourActivity_MembersInjector(
        dialogFactoryProvider, sharedPreferencesManagerProvider, assetManagerUtilProvider);
  }

  /**
   * Fields are set in order: dialog factory, then preferences, then asset utility; a provider that
   * throws leaves the later fields unset.
   */
  @Override
  public void injectMembers(TourActivity instance) {
    injectDialogFactory(instance, dialogFactoryProvider.get());
    injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
    injectAssetManagerUtil(instance, assetManagerUtilProvider.get());
  }

  /**
   * Each inject method assigns straight to a field on the instance, so those TourActivity fields
   * cannot be private.
   */
  public static void injectDialogFactory(
      TourActivity instance, DialogFactory dialogFactory) {
    instance.dialogFactory = dialogFactory;
  }

  public static void injectSharedPreferencesManager(
      TourActivity instance, SharedPreferencesManager sharedPreferencesManager) {
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }

  public static void injectAssetManagerUtil(
      TourActivity instance, AssetManagerUtil assetManagerUtil) {
    instance.assetManagerUtil = assetManagerUtil;
  }
}
