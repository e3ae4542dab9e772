/*
 * Default Guice bindings for the installed-application container under the module id
 * "app-container". configure calls two protected hooks so that subclasses, such as the COPE
 * managed-device module, can replace either the list bindings or the snapshot-source binding on
 * their own.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import app.snap.InstalledAppsSource;
import app.snap.InstalledAppsInfoProvider;

import app.modules.ManagedModes;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("app-container")
public class DefaultApplicationContainerModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bindInstalledAppList();
        bindInstalledSnapList();
    }

    protected void bindInstalledAppList() {
        bind(InstalledApplicationsList.class).to(DefaultInstalledApplicationsList.class).in(Singleton.class);
        bind(ApplicationListCollector.class).to(DefaultApplicationListCollector.class).in(Singleton.class);
    }

    protected void bindInstalledSnapList() {
        // InstalledAppsSource is linked to the singleton InstalledAppsInfoProvider, so both types
        // share one instance.
        bind(InstalledAppsInfoProvider.class).in(Singleton.class);
        bind(InstalledAppsSource.class).to(InstalledAppsInfoProvider.class);
    }
}
