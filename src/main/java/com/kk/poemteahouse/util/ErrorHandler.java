/*
 * Logs error reports at error level under one tag; the calls differ only in their message and in
 * whether a stack trace is attached.
 */
package com.kk.poemteahouse.util;

import android.util.Log;

/**
 * Reports unexpected states that the screens meet: they are logged.
 */
public class ErrorHandler {

    private static final String TAG = "ErrorHandler";

    public static void showError() {
        // A fresh Throwable puts the caller's stack trace in the log.
        Log.e(TAG, "error", new Throwable());
    }

    public static void showParamError() {
        Log.e(TAG, "missing or wrong parameter", new Throwable());
    }

    public static void handleError() {
        Log.e(TAG, "unhandled error", new Throwable());
    }

    public static void logError(int code) {
        Log.e(TAG, "error code " + code);
    }
}
