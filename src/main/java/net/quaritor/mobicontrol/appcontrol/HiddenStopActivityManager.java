/*
 * Forwards force-stop requests for a package name straight to the injected ActivityManager's
 * forceStopPackage, with no checks or error handling of its own.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;

import com.google.inject.Inject;

public final class HiddenStopActivityManager implements StopActivityManager {

    private final ActivityManager activityManager;

    @Inject
    public HiddenStopActivityManager(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public void forceStopPackage(String packageName) {
        this.activityManager.forceStopPackage(packageName);
    }
}
