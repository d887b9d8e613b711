/*
 * Wires the app's activities and one fragment with their dependencies. A caller obtains
 * ApplicationComponent.Factory from factory(), passes a non-null Context to create, and then calls
 * inject on each screen. The Context and the two module instances are captured once and used by
 * all later calls. Each inject overload forwards to a private helper, which sets members through
 * the matching MembersInjector and fetches every dependency from a private getter. The getters
 * keep no state, so each injection builds new FeatureConfigurationImpl, SharedPreferencesManager,
 * FirebaseRegistration and AssetManagerUtil objects instead of sharing them between screens.
 */
package com.belritix.smartmansions.app.di;

import android.content.Context;
import android.content.res.Resources;

import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.AuthActivity_MembersInjector;
import com.belritix.smartmansions.AuthSplashActivity;
import com.belritix.smartmansions.AuthSplashActivity_MembersInjector;
import com.belritix.smartmansions.DownloadTourActivity;
import com.belritix.smartmansions.DownloadTourActivity_MembersInjector;
import com.belritix.smartmansions.SplashActivity;
import com.belritix.smartmansions.SplashActivity_MembersInjector;
import com.belritix.smartmansions.SubstopActivity;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.TourActivity_MembersInjector;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.TourMapActivity_MembersInjector;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.fragments.MainMenuFragment_MembersInjector;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity;
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity_MembersInjector;
import com.zalnenor.android.ui.tour.selection.view.TourSelectionActivity;
import com.zalnenor.android.ui.tour.selection.view.TourSelectionActivity_MembersInjector;
import com.priretra.smartmansions.registration.api.RegistrationApi;
import com.priretra.smartmansions.registration.firebase.FirebaseRegistration;
import com.priretra.smartmansions.registration.firebase.di.FirebaseRegistrationModule;
import com.priretra.smartmansions.registration.firebase.di.FirebaseRegistrationModule_ProvideRegistrationApiFactory;

import dagger.internal.Preconditions;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Context from create; it feeds SharedPreferencesManager, AssetManagerUtil and the resources
   * lookup, and it is also handed straight to SplashActivity.
   */
  private final Context context;

  /**
   * Backs the dialog factory, feature configuration, preference file name and resources; its
   * methods are called again on each request.
   */
  private final ApplicationModule applicationModule;

  /**
   * Read only by getRegistrationApi, which uses it to turn a FirebaseRegistration into a
   * RegistrationApi.
   */
  private final FirebaseRegistrationModule firebaseRegistrationModule;

  /**
   * Private, so instances come only from Factory.create, which has already rejected a null
   * Context.
   */
  private DaggerApplicationComponent(ApplicationModule applicationModuleParam,
      FirebaseRegistrationModule firebaseRegistrationModuleParam, Context contextParam) {

    this.context = contextParam;
    this.applicationModule = applicationModuleParam;
    this.firebaseRegistrationModule = firebaseRegistrationModuleParam;
  }

  public static ApplicationComponent.Factory factory() {
    return new Factory();
  }

  /**
   * Resolved again on every call. Both getFeatureConfigurationImpl and getFirebaseRegistration
   * depend on it, so a single SplashActivity injection looks up resources twice.
   */
  private Resources getResources() {
    return ApplicationModule_ProvideResourcesFactory.provideResources(applicationModule, context);
  }

  private FeatureConfigurationImpl getFeatureConfigurationImpl() {
    return new FeatureConfigurationImpl(getResources());
  }

  /**
   * Chain: getResources feeds a new FeatureConfigurationImpl, which the module maps to the
   * FeatureConfiguration interface; a null result throws NullPointerException.
   */
  private FeatureConfiguration getFeatureConfiguration() {
    return ApplicationModule_ProvideFeatureConfigurationFactory.provideFeatureConfiguration(applicationModule, getFeatureConfigurationImpl());
  }

  /**
   * Each call builds a separate manager over the same Context and the module's preference file
   * name, and nothing is reused between screens.
   */
  private SharedPreferencesManager getSharedPreferencesManager() {
    return new SharedPreferencesManager(context, ApplicationModule_ProvidePreferenceFileNameFactory.providePreferenceFileName(applicationModule));
  }

  private FirebaseRegistration getFirebaseRegistration() {
    return new FirebaseRegistration(getResources());
  }

  /**
   * Two-step chain: a new FirebaseRegistration is built on the resources, then the registration
   * module adapts it to RegistrationApi, with nulls rejected.
   */
  private RegistrationApi getRegistrationApi() {
    return FirebaseRegistrationModule_ProvideRegistrationApiFactory.provideRegistrationApi(firebaseRegistrationModule, getFirebaseRegistration());
  }

  private AssetManagerUtil getAssetManagerUtil() {
    return new AssetManagerUtil(context);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    injectSplashActivity(splashActivity);
  }

  @Override
  public void inject(AuthActivity authActivity) {
    injectAuthActivity(authActivity);
  }

  @Override
  public void inject(AuthSplashActivity authSplashActivity) {
    injectAuthSplashActivity(authSplashActivity);
  }

  @Override
  public void inject(DownloadTourActivity downloadTourActivity) {
    injectDownloadTourActivity(downloadTourActivity);
  }

  @Override
  public void inject(TourActivity tourActivity) {
    injectTourActivity(tourActivity);
  }

  @Override
  public void inject(TourMapActivity tourMapActivity) {
    injectTourMapActivity(tourMapActivity);
  }

  @Override
  public void inject(SubstopActivity substopActivity) {
    // No members to inject.
  }

  @Override
  public void inject(SelectionHomeActivity selectionHomeActivity) {
    injectSelectionHomeActivity(selectionHomeActivity);
  }

  @Override
  public void inject(TourSelectionActivity loginActivity) {
    injectTourSelectionActivity(loginActivity);
  }

  @Override
  public void inject(MainMenuFragment menuFragment) {
    injectMainMenuFragment(menuFragment);
  }

  /**
   * Builds a full set of objects for this one activity: a dialog factory from the module, a new
   * SharedPreferencesManager, a new RegistrationApi and a FeatureConfiguration. None of them are
   * shared with other injected screens.
   */
  private SplashActivity injectSplashActivity(SplashActivity instance) {
    SplashActivity_MembersInjector.injectContext(instance, context);
    SplashActivity_MembersInjector.injectFeatureConfiguration(instance, getFeatureConfiguration());
    SplashActivity_MembersInjector.injectSharedPreferences(instance, getSharedPreferencesManager());
    SplashActivity_MembersInjector.injectDialogFactory(instance, ApplicationModule_ProvideDialogFactoryFactory.provideDialogFactory(applicationModule));
    SplashActivity_MembersInjector.injectRegistration(instance, getRegistrationApi());
    return instance;
  }

  /**
   * Needs only a dialog factory and a preferences manager, so no resources lookup or registration
   * objects are created here.
   */
  private AuthActivity injectAuthActivity(AuthActivity instance) {
    AuthActivity_MembersInjector.injectDialogFactory(instance, ApplicationModule_ProvideDialogFactoryFactory.provideDialogFactory(applicationModule));
    AuthActivity_MembersInjector.injectSharedPreferencesManager(instance, getSharedPreferencesManager());
    return instance;
  }

  /**
   * Each call creates a new AssetManagerUtil over the component's Context, alongside a new
   * RegistrationApi chain.
   */
  private AuthSplashActivity injectAuthSplashActivity(AuthSplashActivity instance) {
    AuthSplashActivity_MembersInjector.injectSharedPreferencesManager(instance, getSharedPreferencesManager());
    AuthSplashActivity_MembersInjector.injectDialogFactory(instance, ApplicationModule_ProvideDialogFactoryFactory.provideDialogFactory(applicationModule));
    AuthSplashActivity_MembersInjector.injectRegistration(instance, getRegistrationApi());
    AuthSplashActivity_MembersInjector.injectAssetManagerUtil(instance, getAssetManagerUtil());
    return instance;
  }

  /**
   * Injects feature configuration, preferences and asset access, but no dialog factory or
   * registration.
   */
  private DownloadTourActivity injectDownloadTourActivity(DownloadTourActivity instance) {
    DownloadTourActivity_MembersInjector.injectMFeatures(instance, getFeatureConfiguration());
    DownloadTourActivity_MembersInjector.injectMSharedPreferencesManager(instance, getSharedPreferencesManager());
    DownloadTourActivity_MembersInjector.injectAssetManagerUtil(instance, getAssetManagerUtil());
    return instance;
  }

  private TourActivity injectTourActivity(TourActivity instance) {
    TourActivity_MembersInjector.injectDialogFactory(instance, ApplicationModule_ProvideDialogFactoryFactory.provideDialogFactory(applicationModule));
    TourActivity_MembersInjector.injectSharedPreferencesManager(instance, getSharedPreferencesManager());
    TourActivity_MembersInjector.injectAssetManagerUtil(instance, getAssetManagerUtil());
    return instance;
  }

  /**
   * Sets only a SharedPreferencesManager; apart from SubstopActivity, which gets nothing, this is
   * the smallest injection.
   */
  private TourMapActivity injectTourMapActivity(TourMapActivity instance) {
    TourMapActivity_MembersInjector.injectSharedPreferencesManager(instance, getSharedPreferencesManager());
    return instance;
  }

  /**
   * Sets the dialog factory and a RegistrationApi only; each injection builds its own
   * FirebaseRegistration.
   */
  private SelectionHomeActivity injectSelectionHomeActivity(SelectionHomeActivity instance) {
    SelectionHomeActivity_MembersInjector.injectDialogFactory(instance, ApplicationModule_ProvideDialogFactoryFactory.provideDialogFactory(applicationModule));
    SelectionHomeActivity_MembersInjector.injectRegistration(instance, getRegistrationApi());
    return instance;
  }

  /**
   * Fills the activity with a dialog factory, asset access and a RegistrationApi, each created
   * during this call.
   */
  private TourSelectionActivity injectTourSelectionActivity(TourSelectionActivity instance) {
    TourSelectionActivity_MembersInjector.injectDialogFactory(instance, ApplicationModule_ProvideDialogFactoryFactory.provideDialogFactory(applicationModule));
    TourSelectionActivity_MembersInjector.injectAssetManagerUtil(instance, getAssetManagerUtil());
    TourSelectionActivity_MembersInjector.injectRegistrationApi(instance, getRegistrationApi());
    return instance;
  }

  /**
   * Sets four members; the feature configuration and the registration each trigger their own
   * resources lookup.
   */
  private MainMenuFragment injectMainMenuFragment(MainMenuFragment instance) {
    MainMenuFragment_MembersInjector.injectSharedPreferencesManager(instance, getSharedPreferencesManager());
    MainMenuFragment_MembersInjector.injectFeatureSet(instance, getFeatureConfiguration());
    MainMenuFragment_MembersInjector.injectRegistration(instance, getRegistrationApi());
    MainMenuFragment_MembersInjector.injectAssetManagerUtil(instance, getAssetManagerUtil());
    return instance;
  }

  /**
   * Stateless builder for the component; all per-app state enters through create.
   */
  private static final class Factory implements ApplicationComponent.Factory {
    @Override
    public ApplicationComponent create(Context context) {
      // Rejects a null Context with NullPointerException before anything is built, so the
      // component never holds a null context.
      Preconditions.checkNotNull(context);
      // Each create call yields a separate component with its own new modules, so two components
      // share nothing except a Context passed to both.
      return new DaggerApplicationComponent(new ApplicationModule(), new FirebaseRegistrationModule(), context);
    }
  }
}
