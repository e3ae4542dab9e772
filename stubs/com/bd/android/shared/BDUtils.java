// Stand-in for a part of the antivirus SDK that the agent's copy of it lacks: logging and connectivity helpers.
package com.bd.android.shared;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.bd.android.shared.crash.ICrashReporter;

public final class BDUtils {
    public static final boolean DEBUG = false;

    private BDUtils() {
    }

    public static boolean isVerboseLoggingEnabled() {
        return false;
    }

    public static void logDebugDebug(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void logDebugError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logToLogcat(int level, String tag, String message) {
        Log.println(level, tag, message);
    }

    public static void logToFirebase(ICrashReporter reporter, String message) {
        if (reporter != null) {
            reporter.log(message);
        }
    }

    public static boolean isInternetOn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static final class Permissions {

        private Permissions() {
        }

        // Nothing listens for the SDK's permission events in this stand-in.
        public static void broadcastEvent(Context context, String permission, boolean granted, Bundle extras) {
        }
    }
}
