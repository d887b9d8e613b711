package com.belritix.smartmansions;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's ResultReceiver, as on a device: a result goes to the receiver's Handler when it has
 * one (Robolectric's own shadow calls the receiver on the sending thread).
 */
@Implements(ResultReceiver.class)
public class ShadowHandlerResultReceiver {
    @RealObject
    private ResultReceiver mReceiver;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        // The Handler given to the constructor; null means the result is delivered on the sending
        // thread.
        Handler handler = ReflectionHelpers.getField(mReceiver, "mHandler");
        Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(mReceiver, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        if (handler == null) {
            deliver.run();
        } else {
            // A result sent from a background thread then runs only when that handler's looper is
            // idled, as settle() does.
            handler.post(deliver);
        }
    }
}
