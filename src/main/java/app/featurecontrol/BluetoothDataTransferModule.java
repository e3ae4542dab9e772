/*
 * Guice module, limited to the two managed-device modes and five recipe constants, that adds
 * DataTransferRestriction to the shared FeatureSetBinding-qualified set of PolicyStep features.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.bluetooth.pairing.DataTransferRestriction;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ModuleId("disable-bluetooth-data-transfer")
public class BluetoothDataTransferModule extends AbstractModule {

    @Override
    protected final void configure() {
        // newSetBinder with the same type and qualifier joins the set other modules fill rather
        // than making a new one; without the qualifier the entry would go to a separate,
        // unqualified set.
        Multibinder<PolicyStep> featureSet = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        // No scope is given, so Guice builds a new DataTransferRestriction each time the set is
        // provided.
        featureSet.addBinding().to(DataTransferRestriction.class);
    }
}
