/*
 * Adds PairingRestriction to the feature set through MultibindingModule, which hands addBindings
 * the set binder; it targets the same modes and recipe constants as the data-transfer module.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.bluetooth.pairing.PairingRestriction;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ModuleId("disable-bluetooth-pairing")
public class BluetoothPairingModule extends MultibindingModule {

    @Override
    protected void addBindings(Multibinder<PolicyStep> featureSet) {
        // Left unscoped, unlike the singleton entries in BaseFeatureModule2.
        featureSet.addBinding().to(PairingRestriction.class);
    }

}
