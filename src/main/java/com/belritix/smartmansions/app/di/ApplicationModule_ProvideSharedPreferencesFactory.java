/*
 * Turns a SharedPreferencesManager into a SharedPreferences by handing it to
 * ApplicationModule.provideSharedPreferences. For get() the manager is supplied by a Provider,
 * while the static method takes it directly from the caller.
 */
package com.belritix.smartmansions.app.di;

import android.content.SharedPreferences;

import com.belritix.smartmansions.utils.SharedPreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final ApplicationModule module;

  /**
   * Resolved lazily: get() asks it for a manager on every call, so the manager is obtained at
   * request time, not when this factory is created.
   */
  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  public ApplicationModule_ProvideSharedPreferencesFactory(ApplicationModule module,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    this.module = module;
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(module, sharedPreferencesManagerProvider.get());
  }

  public static ApplicationModule_ProvideSharedPreferencesFactory create(ApplicationModule module,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    return new ApplicationModule_ProvideSharedPreferencesFactory(module, sharedPreferencesManagerProvider);
  }

  public static SharedPreferences provideSharedPreferences(ApplicationModule instance,
      SharedPreferencesManager sharedPreferencesManager) {
    // A null SharedPreferences from the module raises NullPointerException with the fixed message.
    return Preconditions.checkNotNull(instance.provideSharedPreferences(sharedPreferencesManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
