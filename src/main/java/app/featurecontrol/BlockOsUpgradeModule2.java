/*
 * Guice module for SAMSUNG_MDM5, SAMSUNG_MDM55 and SAMSUNG_MDM57 recipes in COPE or fully managed
 * device mode. It adds FirmwareRecoveryFeature to the PolicyStep set qualified by
 * FeatureSetBinding.
 */
package app.featurecontrol;

import static app.policy.DeviceModel2.AFW_COPE_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_MANAGED_DEVICE;
import static app.policy.DeviceModel2.SAMSUNG_MDM5;
import static app.policy.DeviceModel2.SAMSUNG_MDM55;
import static app.policy.DeviceModel2.SAMSUNG_MDM57;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import device.restriction.FirmwareRecoveryFeature;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@ManagedModes({AFW_COPE_MANAGED_DEVICE, AFW_MANAGED_DEVICE})
@RecipeGroup({
        SAMSUNG_MDM5,
        SAMSUNG_MDM55,
        SAMSUNG_MDM57
})
@ModuleId("block-os-upgrade")
public class BlockOsUpgradeModule2 extends AbstractModule {
    @Override
    protected void configure() {
        // Contributes one element to the shared set: other modules calling newSetBinder with the
        // same type and annotation add to this set rather than replace it.
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class).addBinding().to(FirmwareRecoveryFeature.class);
    }
}
