/*
 * Binds PackageManagerHelper to AndroidPackageManagerHelper, unscoped, so each injection gets a
 * new helper.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("package-manager-helper")
public final class GenericPackageManagerHelperModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(PackageManagerHelper.class).to(AndroidPackageManagerHelper.class);
    }
}
