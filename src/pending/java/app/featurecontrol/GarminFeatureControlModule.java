/*
 * Feature control for Garmin-detected devices at version 23 or later, with no recipe group
 * declared. It keeps the FeatureControlModule steps and adds
 * GarminDisableOtaUpgradeOverCellularFeature.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.policy.Vendor2;
import net.quaritor.mobicontrol.featurecontrol.feature.GarminDisableOtaUpgradeOverCellularFeature;

@VersionRange(min = 23)
@DetectorGroup(Vendor2.GARMIN)
@ModuleId("feature-control")
public class GarminFeatureControlModule extends FeatureControlModule {
    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> featuresBinder) {
        // Calling super first keeps the base steps, and the Garmin step is added unscoped after
        // them.
        super.addFeatureBindings(featuresBinder);

        featuresBinder.addBinding().to(GarminDisableOtaUpgradeOverCellularFeature.class);
    }
}
