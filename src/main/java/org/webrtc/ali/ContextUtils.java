package org.webrtc.ali;

import android.content.Context;

/**
 * Holds the SDK's application context; RtcInitializer.init sets it.
 */
public class ContextUtils {
    private static Context applicationContext;

    public static void initialize(Context appContext) {
        applicationContext = appContext;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
