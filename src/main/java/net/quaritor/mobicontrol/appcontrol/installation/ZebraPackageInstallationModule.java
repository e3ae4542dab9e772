/*
 * Guice module annotated for Zebra devices up to Android 7.1 (N_MR1, API level 25). It shares the
 * ModuleId of GenericPackageInstallationModule and differs only in binding InstallStatusListener
 * to LegacyInstallerServiceLauncher as a singleton, while the base class adds the common bindings.
 */
package net.quaritor.mobicontrol.appcontrol.installation;

import android.os.Build;

import com.google.inject.Singleton;

import packager.LegacyInstallerServiceLauncher;
import packager.InstallStatusListener;

import app.policy.Vendor2;

import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Module that registers bindings required for package installation on Zebra.
 */
@VersionRange(max = Build.VERSION_CODES.N_MR1)
@DetectorGroup(Vendor2.ZEBRA)
@ModuleId("package-installation")
public class ZebraPackageInstallationModule extends BasePackageInstallationModule {
    @Override
    void bindPackageInstallerServiceAdapter() {
        bind(InstallStatusListener.class).to(LegacyInstallerServiceLauncher.class).in(Singleton.class);
    }
}
