/*
 * Supplies the preference file name String from ApplicationModule.providePreferenceFileName;
 * DaggerApplicationComponent uses the static form each time it builds a SharedPreferencesManager.
 */
package com.belritix.smartmansions.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidePreferenceFileNameFactory implements Factory<String> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidePreferenceFileNameFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return providePreferenceFileName(module);
  }

  public static ApplicationModule_ProvidePreferenceFileNameFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvidePreferenceFileNameFactory(module);
  }

  public static String providePreferenceFileName(ApplicationModule instance) {
    // The module is asked anew each time with no caching, and a null name throws
    // NullPointerException here rather than being passed on to callers.
    return Preconditions.checkNotNull(instance.providePreferenceFileName(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
