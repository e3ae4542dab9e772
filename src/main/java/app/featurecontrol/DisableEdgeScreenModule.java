/*
 * Guice module, selected for the listed managed modes and Samsung recipe groups, that adds
 * EdgeScreenFeature to the PolicyStep multibinder provided by MultibindingModule.
 */
package app.featurecontrol;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import com.google.inject.multibindings.Multibinder;
import device.restriction.EdgeScreenFeature;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({ DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57 })
@ModuleId("disable-edgescreen")
public class DisableEdgeScreenModule extends MultibindingModule {

    @Override
    protected void addBindings(Multibinder<PolicyStep> multibinder) {
        // No scope is given here, so each injection of the set gets a fresh instance unless the
        // class declares its own scope.
        multibinder.addBinding().to(EdgeScreenFeature.class);
    }
}
