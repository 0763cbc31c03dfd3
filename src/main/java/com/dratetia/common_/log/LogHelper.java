/*
 * Each method forwards its tag and message unchanged to the matching android.util.Log level (d, i,
 * w or e), with no formatting or filtering of its own.
 */
package com.dratetia.common_.log;

import android.util.Log;

/**
 * Static logging shortcuts over android.util.Log.
 */
public class LogHelper {

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void LogW(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
