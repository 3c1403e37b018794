/*
 * Logs an exception to logcat at error level, with its stack trace.
 */
package com.jalrazo.magnifyingglass.magnifier.util;

import android.util.Log;

public class ErrorLogger {

    public static void log(Exception e) {
        Log.e("ErrorLogger", String.valueOf(e), e);
    }
}
