/*
 * Dagger members injector for TourSelectionActivity: the constructor or create keeps three
 * providers, and injectMembers asks each one for a value and writes it into the activity. The
 * static inject methods each set one field from a value they are given, so they also work on their
 * own. Fields are set in the order dialog factory, asset manager util, registration API, and no
 * value is checked for null.
 */
package com.zalnenor.android.ui.tour.selection.view;

import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the three provider-backed fields into a TourSelectionActivity. The fields are written
 * directly, so they must stay non-private in TourSelectionActivity.
 */
public final class TourSelectionActivity_MembersInjector implements MembersInjector<TourSelectionActivity> {
  private final Provider<DialogFactory> dialogFactoryProvider;

  private final Provider<AssetManagerUtil> assetManagerUtilProvider;

  private final Provider<RegistrationApi> registrationApiProvider;

  public TourSelectionActivity_MembersInjector(
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<AssetManagerUtil> assetManagerUtilProvider,
      Provider<RegistrationApi> registrationApiProvider) {
    this.dialogFactoryProvider = dialogFactoryProvider;
    this.assetManagerUtilProvider = assetManagerUtilProvider;
    this.registrationApiProvider = registrationApiProvider;
  }

  /**
   * Same as the constructor, but the injector is returned as a MembersInjector.
   */
  public static MembersInjector<TourSelectionActivity> create(
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<AssetManagerUtil> assetManagerUtilProvider,
      Provider<RegistrationApi> registrationApiProvider) {
    return new TourSelectionActivity_MembersInjector(
        dialogFactoryProvider, assetManagerUtilProvider, registrationApiProvider);
  }

  @Override
  public void injectMembers(TourSelectionActivity instance) {
    // Each provider is asked again on every injection, so whether activities share an instance
    // depends on how that provider was bound.
    injectDialogFactory(instance, dialogFactoryProvider.get());
    injectAssetManagerUtil(instance, assetManagerUtilProvider.get());
    injectRegistrationApi(instance, registrationApiProvider.get());
  }

  public static void injectDialogFactory(TourSelectionActivity instance,
      DialogFactory dialogFactory) {
    instance.dialogFactory = dialogFactory;
  }

  public static void injectAssetManagerUtil(TourSelectionActivity instance,
      AssetManagerUtil assetManagerUtil) {
    instance.assetManagerUtil = assetManagerUtil;
  }

  public static void injectRegistrationApi(TourSelectionActivity instance,
      RegistrationApi registrationApi) {
    instance.registrationApi = registrationApi;
  }
}
