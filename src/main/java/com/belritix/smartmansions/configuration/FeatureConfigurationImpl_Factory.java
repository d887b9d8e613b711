/*
 * Dagger factory that builds FeatureConfigurationImpl from a Provider of Resources. Each get call
 * asks the provider for Resources and constructs a new instance, with no caching here. The static
 * create and newInstance methods build the factory or the object directly.
 */
package com.belritix.smartmansions.configuration;

import android.content.res.Resources;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeatureConfigurationImpl_Factory implements Factory<FeatureConfigurationImpl> {
  private final Provider<Resources> resourcesProvider;

  public FeatureConfigurationImpl_Factory(Provider<Resources> resourcesProvider) {
    this.resourcesProvider = resourcesProvider;
  }

  @Override
  public FeatureConfigurationImpl get() {
    return newInstance(resourcesProvider.get());
  }

  public static FeatureConfigurationImpl_Factory create(Provider<Resources> resourcesProvider) {
    return new FeatureConfigurationImpl_Factory(resourcesProvider);
  }

  public static FeatureConfigurationImpl newInstance(Resources resources) {
    return new FeatureConfigurationImpl(resources);
  }
}
