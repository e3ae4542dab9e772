/*
 * Adds BluetoothDiscoverability to the FeatureSetBinding PolicyStep set. MultibindingModule
 * creates that set binder in configure and hands it to addBindings. No scope is given, so each
 * injection of the set gets a new instance.
 */
package app.featurecontrol;

import static app.policy.DeviceModel2.*;

import com.google.inject.multibindings.Multibinder;

import app.bluetooth.pairing.BluetoothDiscoverability;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@ManagedModes({AFW_COPE_MANAGED_DEVICE, AFW_MANAGED_DEVICE})
@RecipeGroup({SAMSUNG_MDM4, SAMSUNG_MDM401, SAMSUNG_MDM5, SAMSUNG_MDM55, SAMSUNG_MDM57})
@ModuleId("bluetooth-discoverable-mode")
public class BluetoothDiscoverableModule extends MultibindingModule {

    @Override
    protected void addBindings(final Multibinder<PolicyStep> multibinder) {
        multibinder.addBinding().to(BluetoothDiscoverability.class);
    }
}
