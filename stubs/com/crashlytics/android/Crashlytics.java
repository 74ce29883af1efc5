// Stand-in for Crashlytics (crash reporting service, not served here): what the app reports is
// written to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String tag = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(tag, "logException", throwable);
    }

    public static void log(String msg) {
        Log.i(tag, msg);
    }

    public static void setString(String key, String value) {
        Log.i(tag, key + " = " + value);
    }
}
