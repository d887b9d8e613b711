/*
 * Dagger module that maps interfaces to their concrete implementations and supplies simple values
 * such as Resources and a named preference file name. It also pulls in the bindings of
 * FirebaseRegistrationModule.
 */
package com.belritix.smartmansions.app.di

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import com.belritix.smartmansions.configuration.FeatureConfiguration
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl
import com.belritix.smartmansions.utils.DialogFactory
import com.belritix.smartmansions.utils.SharedPreferencesManager
import com.priretra.smartmansions.registration.firebase.di.FirebaseRegistrationModule
import dagger.Module
import dagger.Provides
import javax.inject.Named

/**
 * Provides all the dependencies used across the application
 */
@Module(includes = [FirebaseRegistrationModule::class])
class ApplicationModule {

    /**
     * Resources are read from the Context bound by the component factory.
     */
    @Provides
    fun provideResources(context: Context): Resources = context.resources

    /**
     * Requests for FeatureConfiguration receive the FeatureConfigurationImpl that Dagger
     * constructs, so the implementation must itself be injectable.
     */
    @Provides
    fun provideFeatureConfiguration(featureConfigurationImpl: FeatureConfigurationImpl): FeatureConfiguration = featureConfigurationImpl

    /**
     * Wherever SharedPreferences is requested, the SharedPreferencesManager instance is handed
     * out.
     */
    @Provides
    fun provideSharedPreferences(sharedPreferencesManager: SharedPreferencesManager):
            SharedPreferences = sharedPreferencesManager

    /**
     * The method has no scope, so every injection point gets a new DialogFactory.
     */
    @Provides
    fun provideDialogFactory(): DialogFactory {
        return DialogFactory()
    }

    /**
     * Only injection points that use this exact qualifier receive this string; this module binds
     * no unqualified String.
     */
    @Provides
    @Named("preference_file_name")
    fun providePreferenceFileName(): String {
        return "smartmantionsprefsfile"
    }
}
