/*
 * Managed-mode "device-shutdown" module that binds DeviceShutdown to a singleton
 * ShutdownRequestReceiver, which shuts down through the shutdown request intent action.
 */
package device.control;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("device-shutdown")
public class ShutdownModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(DeviceShutdown.class).to(ShutdownRequestReceiver.class).in(Singleton.class);
    }
}
