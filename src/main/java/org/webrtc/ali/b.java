package org.webrtc.ali;

import android.content.Context;

/**
 * Holds the SDK's application context; RtcInitializer.init sets it.
 */
public class b {
    private static Context context;

    public static void a(Context appContext) {
        context = appContext;
    }

    public static Context a() {
        return context;
    }
}
