/*
 * Feature-control module for API level 21 and above on the single listed detector group. It
 * extends the FeatureControlModule set with the bindings from a static helper.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.policy.Vendor2;

/**
 * Binds the features for Panasonic devices
 */
@ModuleMarker
@VersionRange(min = 21)
@DetectorGroup(Vendor2.PANASONIC)
@ModuleId("feature-control")
public class PanasonicFeatureModule extends FeatureControlModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> binder) {
        super.addFeatureBindings(binder);
        // Runs after super, so the helper's steps are added on top of the inherited ones.
        PanasonicFeatureBindings.addFeatureBinding(binder);
    }
}
