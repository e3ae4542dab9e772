/*
 * Guice module that its annotations limit to the listed recipe groups and managed modes. It adds
 * OsUpgradeBlockFeature to the PolicyStep set qualified by FeatureSetBinding.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import device.restriction.OsUpgradeBlockFeature;

import static app.policy.DeviceModel2.AFW_COPE_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_MANAGED_DEVICE;

/**
 * Samsung module to block OS upgrades.
 */
@ManagedModes({AFW_COPE_MANAGED_DEVICE, AFW_MANAGED_DEVICE})
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401
})
@ModuleId("block-os-upgrade")
public class BlockOsUpgradeModule extends AbstractModule {

    @Override
    protected void configure() {
        // newSetBinder with the same type and qualifier returns the one shared set, so this entry
        // joins the entries from other modules instead of replacing them.
        Multibinder<PolicyStep> multibinder =
                Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        multibinder.addBinding().to(OsUpgradeBlockFeature.class);
    }
}
