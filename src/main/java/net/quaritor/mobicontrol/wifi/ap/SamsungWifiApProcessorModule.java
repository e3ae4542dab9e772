/*
 * Binds WifiApProcessor to SamsungWifiApProcessor and, through the overridable
 * configureSettingConvertor() hook, binds the MDM4 convertor that maps WPA types to "WPA_PSK".
 * SamsungKnox321WifiApProcessorModule subclasses it and overrides only the hook to bind a
 * different convertor. The module applies to the listed MDM and Knox recipe groups in the two
 * managed-device modes.
 */
package net.quaritor.mobicontrol.wifi.ap;

import com.google.inject.AbstractModule;

import app.policy.DeviceModel2;

import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.ModuleId;

@ManagedModes({
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_DEVICE
})
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57,
        DeviceModel2.SAMSUNG_KNOX30,
        DeviceModel2.SAMSUNG_KNOX32
})
@ModuleId("wifi-ap-processor")
public class SamsungWifiApProcessorModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(WifiApProcessor.class).to(SamsungWifiApProcessor.class);
        // Called last from configure(); an override that skips super replaces this default
        // convertor binding entirely.
        configureSettingConvertor();
    }

    // Default hook: binds the MDM4 convertor; subclasses override it to choose another one.
    protected void configureSettingConvertor() {
        bind(SamsungWifiApSettingConvertor.class).to(SamsungMdm4WifiApSettingConvertor.class);
    }
}
