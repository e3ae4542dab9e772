/*
 * Keeps SamsungWifiApProcessorModule's binding of WifiApProcessor to SamsungWifiApProcessor and
 * overrides only the convertor hook, binding the Knox 3.2.1 convertor that maps WPA types to
 * "WPA2_PSK". It applies to the listed Knox recipe groups in the two managed-device modes.
 */
package net.quaritor.mobicontrol.wifi.ap;

import app.policy.DeviceModel2;

import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.ModuleId;

@ManagedModes({
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_DEVICE
})
@RecipeGroup({
        DeviceModel2.SAMSUNG_KNOX321,
        DeviceModel2.SAMSUNG_KNOX33,
        DeviceModel2.SAMSUNG_KNOX34
})
@ModuleId("wifi-ap-processor")
public class SamsungKnox321WifiApProcessorModule extends SamsungWifiApProcessorModule {
    @Override
    protected void configureSettingConvertor() {
        bind(SamsungWifiApSettingConvertor.class).to(SamsungKnox321WifiApSettingConvertor.class);
    }
}
