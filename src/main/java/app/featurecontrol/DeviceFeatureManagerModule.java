/*
 * Guice module, limited by its annotations to the listed recipe groups and managed modes, that
 * makes WifiBluetoothFeature the implementation injected wherever DeviceFeatureManager is
 * requested.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import static app.policy.DeviceModel2.AFW_COPE_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_MANAGED_DEVICE;
import static app.policy.DeviceModel2.SAMSUNG_MDM4;
import static app.policy.DeviceModel2.SAMSUNG_MDM401;
import static app.policy.DeviceModel2.SAMSUNG_MDM5;
import static app.policy.DeviceModel2.SAMSUNG_MDM55;
import static app.policy.DeviceModel2.SAMSUNG_MDM57;

/**
 * Samsung module providing the device feature manager.
 */
@ManagedModes({AFW_COPE_MANAGED_DEVICE, AFW_MANAGED_DEVICE})
@RecipeGroup({
        SAMSUNG_MDM4,
        SAMSUNG_MDM401,
        SAMSUNG_MDM5,
        SAMSUNG_MDM55,
        SAMSUNG_MDM57
})
@ModuleId("device-feature-manager")
public class DeviceFeatureManagerModule extends AbstractModule {

    @Override
    protected void configure() {
        // Singleton scope gives every DeviceFeatureManager injection the same WifiBluetoothFeature
        // instance, so any state that instance holds is shared by all of its callers.
        bind(DeviceFeatureManager.class).to(WifiBluetoothFeature.class).in(Singleton.class);
    }
}
