package com.belritix.smartmansions.app;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.belritix.smartmansions.app.di.ApplicationComponent;
import com.belritix.smartmansions.app.di.DaggerApplicationComponent;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.instrumentation.InstrumentationManager;
import com.belritix.smartmansions.musicplayer.AudioManager;

import java.util.Date;

/**
 * The application class holding the app wide objects.
 */
public class SmartMansionApplication extends MultiDexApplication{

    /**
     * The Tag for logs of Application
     */
    public static final String TAG_APP = "Application : ";

    private Date currentDate;

    private AudioManager mAudioManager;

    private SmartMansion mAppData;

    private FeatureConfiguration mFeatureConfiguration;

    public ApplicationComponent applicationComponent;

    /**
     * Creates the dependency component, the feature configuration and the application data.
     */
    @Override
    public void onCreate(){
        super.onCreate();
        Log.d(TAG_APP,"onCreate called for app");
        long timerStart = System.currentTimeMillis();
        // The dependency component is created before the application data so it exists when that
        // startup begins.
        applicationComponent = DaggerApplicationComponent.factory().create(this);
        mFeatureConfiguration = new FeatureConfigurationImpl(getResources());
        // Data loading continues in the background after onCreate returns; the time logged covers
        // only starting it.
        getSmartMansionApp().onCreate(this);
        long timerStop = System.currentTimeMillis();
        Log.d("Timer Logs", "Total Time taken for Application onCreate execution :"
                + (timerStop - timerStart) + "mili-seconds");

    }

    /**
     * This method returns a single Audio Manager
     * @return Audiomanager
     */
    public AudioManager getAudioManager() {
        // Created on first use; after releaseAudioManager the next call makes a new instance.
        if (mAudioManager == null) {
            mAudioManager = new AudioManager();
        }
        return mAudioManager;
    }

    /**
     * Releasing the audiomanager
     */
    public void releaseAudioManager() {
        if (mAudioManager != null) {
            mAudioManager.onDestroy();
            mAudioManager = null;
        }
    }

    /**
     * Getter for the instrumentation for any instrumentation related calls
     * @return the instrumentation manager
     */
    public InstrumentationManager getInstrumentation() {
        // mAppData is created in onCreate, so this returns null only if called before
        // initialisation finished.
        return mAppData.getInstrumentationManager();
    }

    /**
     * Checks if the application data has finished initialising
     * @return true if initialised, else false
     */
    public boolean isSplashTimeout() {
        // Reports whether background data loading has finished.
        return  mAppData.isAppInitialized();
    }

    /**
     * Gets the application data, creating it on first use
     *
     * @return the application data
     */
    public SmartMansion getSmartMansionApp() {
        if (mAppData == null) {
            mAppData = new SmartMansion();
        }
        return mAppData;
    }

    public FeatureConfiguration getFeatureConfiguration() {
        return mFeatureConfiguration;
    }

    public void setCurrentDate(Date date) {
        currentDate = date;

    }

    public Date getCurrentDate() {
        return currentDate;
    }

    public void setCurrentUser(TUser currentUser) {
        getSmartMansionApp().setUser(currentUser);
        // Loading the rides needs a non-null user; passing null fails in updateUserData.
        getSmartMansionApp().updateUserData();
    }

    public TUser getCurrentUser() {
      return getSmartMansionApp().getUser();
    }
}
