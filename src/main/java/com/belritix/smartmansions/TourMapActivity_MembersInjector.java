/*
 * Copies a SharedPreferencesManager from a provider into the protected field of a TourMapActivity.
 * The provider is asked once per injectMembers call, and the static setter can assign the field
 * directly when the caller already holds a manager.
 */
package com.belritix.smartmansions;

import com.belritix.smartmansions.utils.SharedPreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TourMapActivity_MembersInjector implements MembersInjector<TourMapActivity> {
  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  public TourMapActivity_MembersInjector(Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
  }

  public static MembersInjector<TourMapActivity> create(Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    return new TourMapActivity_MembersInjector(sharedPreferencesManagerProvider);
  }

  @Override
  public void injectMembers(TourMapActivity instance) {
    injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
  }

  /**
   * Sets the field directly; because the field is protected, this class must stay in the
   * activity's package.
   */
  public static void injectSharedPreferencesManager(TourMapActivity instance,
      SharedPreferencesManager sharedPreferencesManager) {
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }
}
