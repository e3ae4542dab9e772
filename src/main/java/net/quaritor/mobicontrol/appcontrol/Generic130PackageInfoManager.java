/*
 * Looks up a package's PackageInfo with its broadcast receivers filled in. It uses the
 * PackageInfoFlags overload of getPackageInfo added in Android 13, and returns null when the
 * package is not found.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

public final class Generic130PackageInfoManager implements PackageInfoManager {
    private final Context context;

    @Inject
    public Generic130PackageInfoManager(
            Context context
    ) {
        this.context = context;
    }

    public final Context getContext() {
        return this.context;
    }

    @Override
    public PackageInfo getPackageReceiversInfo(String packageName) {
        try {
            return this.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_RECEIVERS));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
