package com.belritix.smartmansions.app;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.belritix.smartmansions.utils.ApplicationStartupService;
import com.belritix.smartmansions.utils.FileLog;

/**
 * The manager which takes care of the assets persisting and application initialisation
 */

public class TourUnzipManager {

    /**
     * Interface definition for a callback to be invoked when a tour is fully initialised.
     */
    public interface TourInitializationListener {

        /**
         * void onTourInitialized : Called when the tour has been initialised.
         */
        void onTourInitialized();

        /**
         * void onTourInitializationFailed : Called when the tour initialization fails.
         */
        void onTourInitializationFailed();
    }

    private static final String TAG = TourUnzipManager.class.getSimpleName();

    private Application mApp;
    private TourInitializationListener tourInitializationListener;

    /**
     * Constructor - Creates a new instance of TourUnzipManager
     *
     * @param context      - The App context
     * @param tourListener - the initialization listener
     */
    public TourUnzipManager(Application context, TourInitializationListener tourListener) {
        mApp = context;
        tourInitializationListener = tourListener;
    }


    /**
     * void copyAndUnzipTour : copies the tour and unzip it on the device.
     *
     * The method acts as an entry point for the whole functionality, the aim is to provide a
     * clear simple way to copy and unzip the tour.
     *
     * After calling the method all the initialization is handled through the initialized object
     */
    public void copyAndUnzipTour() {
        Intent intent = new Intent(mApp, ApplicationStartupService.class);
        // The service receives the absolute content path, which is set only after
        // SmartMansion.onCreate has run.
        intent.putExtra("extra_data", SmartMansion.getContentStoragePath());

        // Create the ResultReceiver to hear from simple service.
        ResultReceiver serviceCopyCompleteReceiver = new ResultReceiver(null) {

            static final String TAG = "SmartMansionApplication Result Receiver ";
            /**
             * Method to be called when a result is delivered to this receiver.
             * @param resultCode result status of the operation defined by the service
             * @param resultData additional data provided by the service
             */
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

                super.onReceiveResult(resultCode, resultData);

                // Only RESULT_ERROR and RESULT_OK are handled; any other code calls neither
                // listener method.
                if (resultCode == SmartMansion.RESULT_ERROR) {
                    FileLog.d(TAG, "onError()");
                    tourInitializationListener.onTourInitializationFailed();
                } else if (resultCode == SmartMansion.RESULT_OK) {

                    FileLog.d(TAG, "onSuccess()");
                    // Data is reloaded from the new files before the listener is told, so it sees
                    // updated tours. With a different Application class, the listener is still
                    // called without a reload.
                    if (mApp instanceof SmartMansionApplication) {

                        if (((SmartMansionApplication) mApp).getSmartMansionApp() != null) {
                            ((SmartMansionApplication) mApp).getSmartMansionApp().updateMansionData();
                        }
                    }
                    tourInitializationListener.onTourInitialized();
                }
            }
        };
        // The receiver travels in the intent so the service can reply to it; it must be added
        // before the service starts.
        intent.putExtra("result_receiver", serviceCopyCompleteReceiver);
        mApp.startService(intent);
    }
}
