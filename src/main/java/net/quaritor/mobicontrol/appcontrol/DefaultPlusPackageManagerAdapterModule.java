/*
 * Binds the package installer and uninstaller adapters to one shared instance each. Per its
 * VersionRange annotation, this applies to Android versions up to O_MR1 under the
 * "package-manager-adapter" id.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ModuleMarker
@ModuleId("package-manager-adapter")
@VersionRange(max = Build.VERSION_CODES.O_MR1)
public class DefaultPlusPackageManagerAdapterModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(PackageInstallerAdapter.class).to(Hidden27PackageInstallerAdapter.class).in(Singleton.class);
        bind(PackageUninstallerAdapter.class).to(Hidden24PackageUninstallerAdapter.class).in(Singleton.class);
    }
}
