package com.alivc.rtc.init;

import android.content.Context;

import com.aliyun.allinone.BuildConfig;
import com.alivc.rtc.logging.RtcLog;

import org.webrtc.ali.ContextUtils;

/**
 * One-time SDK initialization: keeps the application context and loads the engine's native
 * library.
 */
public class RtcInitializer {

    public static boolean initialized = false;

    public static void init(Context context, String extras) {
        ContextUtils.initialize(context.getApplicationContext());
        System.loadLibrary(BuildConfig.NATIVE_LIB_NAME);
        initialized = true;
        RtcLog.i("RtcInitializer", "init done, loaded " + BuildConfig.NATIVE_LIB_NAME);
    }
}
