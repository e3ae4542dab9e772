/*
 * Guice module under the "app-installation-checker" id that binds the installation check manager
 * to the no-op implementation, with one shared instance per injector.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleId;

@ModuleId("app-installation-checker")
public final class NoopAppInstallationCheckManagerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(AppInstallationCheckManager.class)
                .to(NoopAppInstallationCheckManager.class)
                .in(Singleton.class);
    }
}
