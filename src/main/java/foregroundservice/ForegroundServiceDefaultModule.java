/*
 * Binds the foreground service controller interface to DefaultForegroundServiceController as a
 * singleton, under the same module id that the API-level and provisioning-gated modules use.
 */
package foregroundservice;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Default binding of the foreground service controller.
 */
@ManagedModes()
@ModuleId("foreground-service")
public class ForegroundServiceDefaultModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ForegroundServiceController.class).to(DefaultForegroundServiceController.class).in(Singleton.class);
    }

}
