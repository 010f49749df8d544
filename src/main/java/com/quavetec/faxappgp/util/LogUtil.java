/*
 * Each method forwards to android.util.Log at the matching level, but only while isDebug is true;
 * String.valueOf turns a null message into the text "null".
 */
package com.quavetec.faxappgp.util;

import android.util.Log;

public class LogUtil {
    /**
     * Public and mutable, so setting it to false anywhere silences all three methods from then on.
     */
    public static boolean isDebug = true;

    public static void v(String tag, String msg) {
        if (isDebug) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }
}
