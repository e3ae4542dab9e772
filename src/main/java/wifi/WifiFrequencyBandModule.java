/*
 * Guice module for the FZ_A3 and FZ_S1 models in AFW managed-device modes. Anything that injects
 * FrequencyBandController, such as SetWifiFrequencyBandCommand, gets one shared
 * PanasonicChannelMaskController.
 */
package wifi;

import com.google.inject.Singleton;

import app.modules.BindingGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.policy.DeviceModel;
import app.policy.DeviceModel2;

@ManagedModes({
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_DEVICE
})
@BindingGroup({
        DeviceModel.FZ_A3,
        DeviceModel.FZ_S1
})
@ModuleId("wifi-frequency-band")
public class WifiFrequencyBandModule extends AbstractWifiModule {

    @Override
    protected void configureWifiBindings() {
        bind(FrequencyBandController.class).to(PanasonicChannelMaskController.class).in(Singleton.class);
    }
}
