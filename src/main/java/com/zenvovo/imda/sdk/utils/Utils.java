package com.zenvovo.imda.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;

import java.security.InvalidParameterException;

public final class Utils {
    private Utils() {
    }

    @Deprecated
    public static boolean isMdaInstalled(Context context) {
        if (context == null) {
            // InvalidParameterException is an IllegalArgumentException, so callers catching the
            // latter also get it.
            throw new InvalidParameterException("context parameter is null");
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            MdaSdkLogger.e("Error obtaining PackageManager");
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a missing package, so the catch is
            // the usual absent path.
            if (pm.getPackageInfo("com.zenvovo.imda", 0) != null) {
                // the requested package was found
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the requested package was not found
        }
        // the requested package was not found
        return false;
    }

    /**
     * Use this method to lock the device.
     * Internally launches an intent to start the IMDA app to process the lock device request.
     *
     * @param context Mandatory parameter
     * @return success result
     */
    public static boolean lockDevice(Context context) {
        if (context == null) {
            throw new InvalidParameterException("context parameter is null");
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            MdaSdkLogger.e("Error obtaining PackageManager");
            return false;
        }
        try {
            // Null when the package is absent or has no launcher activity.
            Intent intent = pm.getLaunchIntentForPackage("com.zenvovo.imda");
            if (intent == null) {
                MdaSdkLogger.e("Failed to start Zenvovo Lock screen activity because of null intent");
                return false;
            }
            // Required when context is not an Activity; starting an activity from such a context
            // without it throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MdaSdkLogger.i("About to start Zenvovo Lock screen activity");
            context.startActivity(intent);
        } catch (Exception e) {
            MdaSdkLogger.x("Failed to lock the device", e);
            return false;
        }
        // True only means the launch intent was handed off, not that the device is locked.
        return true;
    }
}
