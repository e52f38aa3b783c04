/*
 * Writes error and info messages to the Android log, always under the one fixed tag declared
 * below.
 */
package com.lorvatix.mobile.log;

import android.util.Log;

public class MLog {
    private static final String TAG = "SipKeyBoard";

    public static void traceError(String message) {
        Log.e(TAG, message);
    }

    public static void traceInfo(String message) {
        Log.i(TAG, message);
    }
}
