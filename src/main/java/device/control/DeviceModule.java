/*
 * Default "device" module: the base device bindings plus DeviceActions as a singleton
 * SonyRebootDevice, with no vendor or recipe annotations.
 */
package device.control;

import com.google.inject.Singleton;

import app.modules.ModuleId;

@ModuleId("device")
public class DeviceModule extends BaseDeviceModule {

    @Override
    protected void configure() {
        super.configure();
        bind(DeviceActions.class).to(SonyRebootDevice.class).in(Singleton.class);
    }
}
