/*
 * Guice module, tagged @ManagedModes under id "soti-syvetro-plugin-observer", that makes
 * PluginInstallRestartHandler a single shared instance per injector.
 */
package app.policy;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.remotecontrol.PluginInstallRestartHandler;

@ManagedModes
@ModuleId("soti-syvetro-plugin-observer")
public class SyveTroObserverModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(PluginInstallRestartHandler.class).in(Singleton.class);
    }
}
