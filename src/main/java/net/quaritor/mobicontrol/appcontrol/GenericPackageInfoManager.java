/*
 * Looks up a package's PackageInfo, with its broadcast receivers filled in, through the Context's
 * PackageManager.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class GenericPackageInfoManager implements PackageInfoManager {
   private final Context context;

    @Inject
    public GenericPackageInfoManager(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    @Override
    public PackageInfo getPackageReceiversInfo(String packageName) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        try {
            // A package that is not installed gives null instead of an exception, so callers must
            // check for null.
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }
    }
}
