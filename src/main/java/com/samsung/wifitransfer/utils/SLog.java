/*
 * Forwards tagged messages to Android's debug-level log through one static call.
 */
package com.samsung.wifitransfer.utils;

import android.util.Log;

public class SLog {
    public static void Log(String pTag, String pMessage) {
        Log.d(pTag, pMessage);
    }
}
