/*
 * Deletes a package's cache files through PackageManager.deleteApplicationCacheFiles, passing no
 * observer.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.PackageManager;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class HiddenClearAppCacheManager implements ClearAppCacheManager {
    private final PackageManager packageManager;

    @Inject
    public HiddenClearAppCacheManager(PackageManager packageManager) {
        Intrinsics.checkNotNullParameter(packageManager, "packageManager");
        this.packageManager = packageManager;
    }

    @Override
    public void clearAppCache(String packageName) throws ManagerGenericException {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        try {
            packageManager.deleteApplicationCacheFiles(packageName, null);
        } catch (SecurityException e) {
            throw new ManagerGenericException("Insufficient security permissions", e);
        }
    }
}
