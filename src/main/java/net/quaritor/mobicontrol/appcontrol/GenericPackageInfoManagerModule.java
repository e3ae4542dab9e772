/*
 * Binds PackageInfoManager to GenericPackageInfoManager without a scope, so Guice creates a new
 * manager for each injection.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("package-info-manager")
public final class GenericPackageInfoManagerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(PackageInfoManager.class).to(GenericPackageInfoManager.class);
    }
}
