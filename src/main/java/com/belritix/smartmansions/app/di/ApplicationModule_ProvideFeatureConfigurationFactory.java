/*
 * Produces a FeatureConfiguration by passing a FeatureConfigurationImpl to
 * ApplicationModule.provideFeatureConfiguration. With get() the implementation comes from a
 * Provider. With the static method the caller passes it in, and DaggerApplicationComponent does so
 * with an instance it has just built.
 */
package com.belritix.smartmansions.app.di;

import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideFeatureConfigurationFactory implements Factory<FeatureConfiguration> {
  private final ApplicationModule module;

  private final Provider<FeatureConfigurationImpl> featureConfigurationImplProvider;

  public ApplicationModule_ProvideFeatureConfigurationFactory(ApplicationModule module,
      Provider<FeatureConfigurationImpl> featureConfigurationImplProvider) {
    this.module = module;
    this.featureConfigurationImplProvider = featureConfigurationImplProvider;
  }

  @Override
  public FeatureConfiguration get() {
    // The provider is queried on each get(), so whether successive calls see the same
    // FeatureConfigurationImpl depends entirely on that provider.
    return provideFeatureConfiguration(module, featureConfigurationImplProvider.get());
  }

  public static ApplicationModule_ProvideFeatureConfigurationFactory create(
      ApplicationModule module,
      Provider<FeatureConfigurationImpl> featureConfigurationImplProvider) {
    return new ApplicationModule_ProvideFeatureConfigurationFactory(module, featureConfigurationImplProvider);
  }

  public static FeatureConfiguration provideFeatureConfiguration(ApplicationModule instance,
      FeatureConfigurationImpl featureConfigurationImpl) {
    // A null from the module fails fast here with a NullPointerException rather than being
    // returned.
    return Preconditions.checkNotNull(instance.provideFeatureConfiguration(featureConfigurationImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
