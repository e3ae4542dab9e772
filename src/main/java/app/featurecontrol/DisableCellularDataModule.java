/*
 * Guice module for SAMSUNG_MDM4, SAMSUNG_MDM401, SAMSUNG_MDM5, SAMSUNG_MDM55 and SAMSUNG_MDM57
 * recipes in COPE or fully managed device mode. It adds KnoxCellularDataFeature to the PolicyStep
 * set qualified by FeatureSetBinding.
 */
package app.featurecontrol;

import app.policy.DeviceModel2;
import static app.policy.DeviceModel2.AFW_COPE_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_MANAGED_DEVICE;
import static app.policy.DeviceModel2.SAMSUNG_MDM4;
import static app.policy.DeviceModel2.SAMSUNG_MDM401;
import static app.policy.DeviceModel2.SAMSUNG_MDM5;
import static app.policy.DeviceModel2.SAMSUNG_MDM55;
import static app.policy.DeviceModel2.SAMSUNG_MDM57;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import featurecontrol.vendor.KnoxCellularDataFeature;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@ManagedModes({AFW_COPE_MANAGED_DEVICE, AFW_MANAGED_DEVICE})
@RecipeGroup({
        SAMSUNG_MDM4,
        SAMSUNG_MDM401,
        SAMSUNG_MDM5,
        SAMSUNG_MDM55,
        SAMSUNG_MDM57
})
@ModuleId("disable-cellular-data")
public class DisableCellularDataModule extends AbstractModule {
    @Override
    protected void configure() {
        // Adds one element to the shared feature set; other modules' elements for the same type
        // and annotation stay alongside it.
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class).addBinding().to(KnoxCellularDataFeature.class);
    }
}
