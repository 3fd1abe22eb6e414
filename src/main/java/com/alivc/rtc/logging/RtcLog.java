package com.alivc.rtc.logging;

import android.util.Log;

/**
 * The SDK's logger; writes through android.util.Log.
 */
public class RtcLog {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
