/*
 * Hands out a DialogFactory taken from an ApplicationModule, either through the instance method
 * get() or through the static provideDialogFactory, which the component calls directly.
 */
package com.belritix.smartmansions.app.di;

import com.belritix.smartmansions.utils.DialogFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideDialogFactoryFactory implements Factory<DialogFactory> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideDialogFactoryFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public DialogFactory get() {
    return provideDialogFactory(module);
  }

  public static ApplicationModule_ProvideDialogFactoryFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideDialogFactoryFactory(module);
  }

  /**
   * The module is called on every invocation and the result is not cached; a null return throws
   * NullPointerException with the given message instead of reaching callers.
   */
  public static DialogFactory provideDialogFactory(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideDialogFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
