/*
 * Sony module for API 21 and up on the MDM7 recipe group. It keeps every step added by
 * SonyFeatureModule and appends a DisableNfcFeature step; SonyExtendedModule builds on it in turn.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import featurecontrol.DisableNfcFeature;

/**
 * Device policy features for Sony.
 */
@RecipeGroup({DeviceModel2.SONY_MDM7})
@VersionRange(min = 21)
@DetectorGroup(Vendor2.SONY)
@ModuleId("feature-control")
public class SonyMdm7Module extends SonyFeatureModule {
    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> steps) {
        super.addFeatureBindings(steps);
        steps.addBinding().to(DisableNfcFeature.class);
    }
}
