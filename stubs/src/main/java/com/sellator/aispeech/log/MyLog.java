/* Stand-in for the host app's logger (com.sellator.aispeech.log.MyLog): writes to android.util.Log. */
package com.sellator.aispeech.log;

import android.util.Log;

public class MyLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }
}
