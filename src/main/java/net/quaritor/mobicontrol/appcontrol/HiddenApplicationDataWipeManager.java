/*
 * Clears a package's user data through ActivityManager.clearApplicationUserData, passing no
 * observer, and returns that call's boolean result.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class HiddenApplicationDataWipeManager implements ApplicationDataWipeManager {
    private final ActivityManager activityManager;

    @Inject
    public HiddenApplicationDataWipeManager(ActivityManager activityManager) {
        Intrinsics.checkNotNullParameter(activityManager, "activityManager");
        this.activityManager = activityManager;
    }

    @Override
    public boolean wipeApplicationData(String packageName) throws ManagerGenericException {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        try {
            return activityManager.clearApplicationUserData(packageName, null);
        } catch (Exception e) {
            throw new ManagerGenericException("Wipe application data failed", e);
        }
    }
}
