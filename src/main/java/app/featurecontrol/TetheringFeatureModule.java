/*
 * Through the MultibindingModule hook, adds USB and Wi-Fi tethering features to the PolicyStep set
 * for the listed Samsung recipe groups, in the managed-device and CoPE managed-device modes.
 * Neither binding sets a scope here.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.restrictions2.UsbTetheringFeature;
import app.restrictions2.WifiTetheringFeature;

/**
 * Device policy features for Samsung tethering.
 */
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ModuleId("feature-control-tethering")
public class TetheringFeatureModule extends MultibindingModule {
    @Override
    protected void addBindings(Multibinder<PolicyStep> steps) {
        steps.addBinding().to(UsbTetheringFeature.class);
        steps.addBinding().to(WifiTetheringFeature.class);
    }
}
