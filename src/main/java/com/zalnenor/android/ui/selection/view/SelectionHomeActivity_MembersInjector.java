/*
 * Sets the two @Inject fields of SelectionHomeActivity, dialogFactory and registration, from
 * Dagger providers. injectMembers takes one value from each provider and writes it straight into
 * the fields. This works because the fields are protected and in the same package. The static
 * inject methods let each field be set on its own.
 */
package com.zalnenor.android.ui.selection.view;

import com.belritix.smartmansions.utils.DialogFactory;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectionHomeActivity_MembersInjector implements MembersInjector<SelectionHomeActivity> {
	private final Provider<DialogFactory> dialogFactoryProvider;
	private final Provider<RegistrationApi> registrationProvider;

	  public SelectionHomeActivity_MembersInjector(
		  Provider<DialogFactory> dialogFactoryProvider,
		  Provider<RegistrationApi> registrationProvider) {
	    this.dialogFactoryProvider = dialogFactoryProvider;
	    this.registrationProvider = registrationProvider;
	  }

	public static MembersInjector<SelectionHomeActivity> create(
			Provider<DialogFactory> dialogFactoryProvider,
			Provider<RegistrationApi> registrationProvider) {
		return new SelectionHomeActivity_MembersInjector(dialogFactoryProvider,
														 registrationProvider);
	 }

	@Override
	public void injectMembers(SelectionHomeActivity instance) {
	  // Each call asks the providers again, so whether the activity gets a shared or a new
	  // instance depends on how the providers are scoped.
	  injectDialogFactory(instance, dialogFactoryProvider.get());
	  injectRegistration(instance, registrationProvider.get());
	}

	public static void injectDialogFactory(SelectionHomeActivity instance,
			DialogFactory dialogFactory) {
	instance.dialogFactory = dialogFactory;
	}

	public static void injectRegistration(SelectionHomeActivity instance,
			RegistrationApi registration) {
		instance.registration = registration;
	}
}
