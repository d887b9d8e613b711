/*
 * Sets the two injected fields of an AuthActivity from providers: injectMembers takes one value
 * from each provider and assigns it directly to the activity's protected fields, which therefore
 * cannot be private.
 */
package com.belritix.smartmansions;

import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthActivity_MembersInjector implements MembersInjector<AuthActivity> {
  private final Provider<DialogFactory> dialogFactoryProvider;

  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  public AuthActivity_MembersInjector(Provider<DialogFactory> dialogFactoryProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    this.dialogFactoryProvider = dialogFactoryProvider;
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
  }

  public static MembersInjector<AuthActivity> create(
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    return new AuthActivity_MembersInjector(dialogFactoryProvider, sharedPreferencesManagerProvider);
  }

  @Override
  public void injectMembers(AuthActivity instance) {
    // dialogFactory is set before sharedPreferencesManager, and each call asks both providers
    // again for a value.
    injectDialogFactory(instance, dialogFactoryProvider.get());
    injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
  }

  /**
   * Static, so callers holding a value rather than a provider can perform the same single
   * assignment.
   */
  public static void injectDialogFactory(AuthActivity instance, DialogFactory dialogFactory) {
    instance.dialogFactory = dialogFactory;
  }

  public static void injectSharedPreferencesManager(AuthActivity instance,
      SharedPreferencesManager sharedPreferencesManager) {
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }
}
