package com.zenvovo.imda.sdk.utils;

import android.app.Activity;

import com.zenvovo.imda.sdk.utils.logger.MdaSdkLogger;

public class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * Use this method to exit Lock Task Mode if the Application runs in Kiosk Mode.
     */
    public static void stopLockTask(final Activity activity) {
        // A null activity throws to the caller; any RuntimeException from the platform call is
        // only logged, never rethrown.
        if (activity == null) throw new IllegalArgumentException("activity parameter is null");
        try {
            activity.stopLockTask();
            MdaSdkLogger.i("stopLockTask() succeeded");
        } catch (RuntimeException e) {
            MdaSdkLogger.e("stopLockTask() failed: " + e.getMessage());
        }
    }
}
