package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;

import app.collections.t_2;

public final class Hidden24PackageUninstallerAdapter extends HiddenPackageUninstallerAdapter {
    @Inject
    public Hidden24PackageUninstallerAdapter(Context context, PackageInstallerAdapter packageInstaller) {
        super(context, packageInstaller);
        t_2.f(context, "context");
        t_2.f(packageInstaller, "packageInstaller");
    }

    @Override
    protected void tryToSetInstallerAsAgent(String targetPackageName) {
        t_2.f(targetPackageName, "targetPackageName");
        // Intentionally does nothing.
    }
}
