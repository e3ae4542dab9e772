/*
 * Binds PackageUninstallerAdapter to NoopPackageUninstallerAdapter wherever this module is
 * installed.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;

import app.modules.ModuleId;

@ModuleId("package-manager-adapter")
public class GenericPackageManagerAdapterModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(PackageUninstallerAdapter.class).to(NoopPackageUninstallerAdapter.class);
    }
}
