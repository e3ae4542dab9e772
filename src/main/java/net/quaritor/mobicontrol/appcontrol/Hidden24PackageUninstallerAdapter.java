/*
 * Uninstaller adapter that keeps HiddenPackageUninstallerAdapter's behaviour, except that
 * tryToSetInstallerAsAgent does nothing beyond rejecting a null package name.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class Hidden24PackageUninstallerAdapter extends HiddenPackageUninstallerAdapter {
    @Inject
    public Hidden24PackageUninstallerAdapter(Context context, PackageInstallerAdapter packageInstaller) {
        // The arguments reach the superclass constructor before they are checked for null here.
        super(context, packageInstaller);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(packageInstaller, "packageInstaller");
    }

    @Override
    protected void tryToSetInstallerAsAgent(String targetPackageName) {
        Intrinsics.checkNotNullParameter(targetPackageName, "targetPackageName");
        // Intentionally does nothing.
    }
}
