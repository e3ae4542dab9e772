/*
 * Binds ApplicationInstallationInfoManager to one shared DefaultInstallationInfoManager, so every
 * injection point sees the same in-memory managed-app list.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("app-installation-info-manager")
public class GenericApplicationInstallationInfoManagerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ApplicationInstallationInfoManager.class).to(DefaultInstallationInfoManager.class).in(Singleton.class);
    }
}
