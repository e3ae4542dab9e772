/*
 * Binds PackageInfoManager to Generic130PackageInfoManager for TIRAMISU and later. The binding is
 * unscoped, so each injection gets a new instance.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.TIRAMISU)
@ModuleId("package-info-manager")
public final class Generic130PackageInfoManagerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(PackageInfoManager.class).to(Generic130PackageInfoManager.class);
    }

}
