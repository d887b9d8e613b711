/*
 * Dagger component that injects dependencies into the listed activities and fragment, using the
 * bindings from ApplicationModule and the modules it includes. The graph is built through the
 * nested factory, which takes an Android Context as a bound instance. The component must be
 * created before any inject call, and each screen calls its inject overload to have its fields
 * filled.
 */
package com.belritix.smartmansions.app.di

import android.content.Context
import com.belritix.smartmansions.AuthActivity
import com.belritix.smartmansions.AuthSplashActivity
import com.belritix.smartmansions.DownloadTourActivity
import com.belritix.smartmansions.SplashActivity
import com.belritix.smartmansions.SubstopActivity
import com.belritix.smartmansions.TourActivity
import com.belritix.smartmansions.TourMapActivity
import com.belritix.smartmansions.fragments.MainMenuFragment
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity
import com.zalnenor.android.ui.tour.selection.view.TourSelectionActivity
import dagger.BindsInstance
import dagger.Component

/**
 * Exposes all the components used to perform Dependency Injection
 */
@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {

    /**
     * Dagger picks the overload by the argument's static type, so an object passed as a parent
     * type only gets that parent's injected members.
     */
    fun inject(authActivity: AuthActivity)
    fun inject(authSplashActivity: AuthSplashActivity)
    fun inject(downloadTourActivity: DownloadTourActivity)
    fun inject(splashActivity: SplashActivity)
    fun inject(subStopActivity: SubstopActivity)
    fun inject(tourActivity: TourActivity)
    fun inject(tourMapActivity: TourMapActivity)
    fun inject(mainMenuFragment: MainMenuFragment)

    fun inject(selectionHomeActivity: SelectionHomeActivity)
    fun inject(tourSelectionActivity: TourSelectionActivity)
    @Component.Factory
    interface Factory {
        // This Context is the only Context binding in the graph; Resources and anything else
        // needing a Context are derived from it.
        fun create(@BindsInstance context: Context): ApplicationComponent
    }
}
