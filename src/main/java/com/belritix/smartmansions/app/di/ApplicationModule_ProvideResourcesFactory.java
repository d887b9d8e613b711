package com.belritix.smartmansions.app.di;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Derives the Resources binding from the component's Context; each get() asks the module again.
 */
public final class ApplicationModule_ProvideResourcesFactory implements Factory<Resources> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideResourcesFactory(ApplicationModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Resources get() {
    // The Context comes from its provider on each call; nothing is cached here.
    return provideResources(module, contextProvider.get());
  }

  /**
   * Only stores the module and provider; nothing is resolved until get().
   */
  public static ApplicationModule_ProvideResourcesFactory create(ApplicationModule module,
      Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideResourcesFactory(module, contextProvider);
  }

  /**
   * Static, so a component can get the checked value without creating a factory.
   */
  public static Resources provideResources(ApplicationModule instance, Context context) {
    // A null Resources from the module throws a NullPointerException here, before the feature
    // configuration or the registration reads from it.
    return Preconditions.checkNotNull(instance.provideResources(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
