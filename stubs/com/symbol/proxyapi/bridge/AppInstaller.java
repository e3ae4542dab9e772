// Stand-in for Zebra's app installer bridge, which only Zebra devices carry: its service is never ready here.
package com.symbol.proxyapi.bridge;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.net.Uri;

public class AppInstaller {

    private AppInstaller() {
    }

    public static AppInstaller getInstanceBlocking(Context context, long timeoutMillis) {
        return new AppInstaller();
    }

    public boolean isServiceReady() {
        return false;
    }

    public void installPackage(Uri packageUri, IPackageInstallObserver observer, int flags, String installerPackageName) {
        throw new IllegalStateException("Zebra app installer service is not ready");
    }

    public void deletePackage(String packageName, IPackageDeleteObserver observer, int flags) {
        throw new IllegalStateException("Zebra app installer service is not ready");
    }
}
