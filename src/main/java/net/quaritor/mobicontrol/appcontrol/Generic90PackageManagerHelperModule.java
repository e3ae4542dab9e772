/*
 * Binds PackageManagerHelper to Android90PackageManagerHelper for Android P and later. The binding
 * is unscoped, so each injection point gets its own instance.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.P)
@ModuleId("package-manager-helper")
public final class Generic90PackageManagerHelperModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(PackageManagerHelper.class).to(Android90PackageManagerHelper.class);
    }

}
