/*
 * Guice module binding ActivityLauncher to ActivityStarter, which starts each intent from the
 * activity passed to launch.
 */
package app.launcher;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("browser-starter")
public class BrowserStarterModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ActivityLauncher.class).to(ActivityStarter.class);
    }
}
