/*
 * Adds DisableBluetoothFeature as a singleton to the PolicyStep set qualified by
 * FeatureSetBinding. Because the set binder merges contributions, this step joins those from every
 * other module that writes to the same set. The annotations tie the module to two managed modes,
 * three Zebra recipe groups and the Google detector.
 */
package app.featurecontrol;

import static app.policy.DeviceModel2.*;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.Vendor2;
import devicepolicy2.DisableBluetoothFeature;

@ManagedModes({AFW_COPE_MANAGED_DEVICE, AFW_MANAGED_DEVICE})
@RecipeGroup({ZEBRA_EMDK, ZEBRA_MX321, ZEBRA_PLUS})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("afw-disable-bluetooth")
public class BluetoothDisableModule extends AbstractModule {
    @Override
    protected void configure() {
        final Multibinder<PolicyStep> binder = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        binder.addBinding().to(DisableBluetoothFeature.class).in(Singleton.class);
    }
}
