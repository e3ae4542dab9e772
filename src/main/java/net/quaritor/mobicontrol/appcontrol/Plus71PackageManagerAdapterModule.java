/*
 * For Android 7.1 (N_MR1) and later, under the "package-manager-adapter" id, binds the installer
 * adapter to Hidden27PackageInstallerAdapter without a scope and the uninstaller adapter to
 * HiddenPackageUninstallerAdapter as a singleton.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleMarker;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.N_MR1)
@ModuleId("package-manager-adapter")
public class Plus71PackageManagerAdapterModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(PackageInstallerAdapter.class).to(Hidden27PackageInstallerAdapter.class);
        bind(PackageUninstallerAdapter.class).to(HiddenPackageUninstallerAdapter.class).in(Singleton.class);
    }
}
