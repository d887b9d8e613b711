package com.belritix.smartmansions.instrumentation;

import android.app.Application;

/**
 * The screens' way to analytics. Until an implementation is configured and initialised, every
 * call is dropped and answers false.
 */
public class InstrumentationManager implements IConstants {

    private GoogleAnalyticsImplementation mImplementation;

    /**
     * @param application the application whose screens report here
     */
    public InstrumentationManager(Application application) {
    }

    public void configure(GoogleAnalyticsImplementation implementation) {
        mImplementation = implementation;
    }

    /**
     * Does nothing unless configure ran first, so configure must come before initialise.
     */
    public void initialise(GoogleAnalyticsConfiguration configuration, Application application) {
        if (mImplementation != null) {
            mImplementation.initialise(configuration);
        }
    }

    public boolean visitScreen(String screenName) {
        // False both when no implementation is set and when its tracker is not yet created.
        return mImplementation != null && mImplementation.sendScreenView(screenName);
    }

    public boolean event(String category, String action) {
        return mImplementation != null && mImplementation.sendEvent(category, action);
    }

    public boolean buttonClick(String buttonName, String screenName) {
        // The action reads "<button> : <screen>", for example "Play : Tour".
        return event(CATEGORY_BUTTON_CLICK, buttonName + " : " + screenName);
    }

    public boolean inAppPurchaseEvent(String productName, String event) {
        return event(CATEGORY_IN_APP_PURCHASE, productName + " : " + event);
    }
}
