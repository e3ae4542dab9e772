/*
 * Casio "device" module that adds to the base device bindings a singleton SonyRebootDevice as
 * DeviceActions, and registers CasioWifiCommand under its command name.
 */
package device.control;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

@DetectorGroup(Vendor2.CASIO)
@ModuleId("device")
public class CasioWifiModule extends BaseDeviceModule{
    @Override
    protected void configure() {
        super.configure();
        bind(SonyRebootDevice.class).in(Singleton.class);
        // Both bindings are singletons, so DeviceActions and SonyRebootDevice injections share one
        // instance.
        bind(DeviceActions.class).to(SonyRebootDevice.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(CasioWifiCommand.COMMAND_NAME).to(CasioWifiCommand.class).in(Singleton.class);
    }
}
