/*
 * Guice module that binds the startup listener as a singleton, registers RestartCommand as the
 * "toggle" apply command, and binds DeviceAction through configureSingletons.
 */
package wifi.toggle;

import javax.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import device.control.DeviceAction;
import device.control.NoOpDeviceAction;

@ManagedModes
@ModuleId("toggle")
public class ToggleModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(ToggleStartupListener.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(RestartCommand.TOGGLE_NAME).to(RestartCommand.class).in(Singleton.class);

        configureSingletons();
    }

    /**
     * Subclasses can override this hook to bind a different DeviceAction instead of the no-op one.
     */
    protected void configureSingletons() {
        bind(DeviceAction.class).to(NoOpDeviceAction.class).in(Singleton.class);
    }
}
