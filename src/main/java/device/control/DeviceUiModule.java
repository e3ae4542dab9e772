/*
 * Binds FormFactorProvider to FormFactorProvider2 without a scope, so each injection gets a new
 * provider instance.
 */
package device.control;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("device-ui")
public class DeviceUiModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(FormFactorProvider.class).to(FormFactorProvider2.class);
    }
}
