/*
 * Adds MultiUserFeature and featurecontrol.BlockOsUpgradeFeature to FeatureControlModule's feature
 * set for the FZ_A2 and FZ_B2 models from API level 21.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.BindingGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.policy.DeviceModel;
import app.policy.Vendor2;
import net.quaritor.mobicontrol.featurecontrol.MultiUserFeature;

@ModuleId("feature-control")
@VersionRange(min = 21)
@DetectorGroup(Vendor2.PANASONIC)
@ModuleMarker
@BindingGroup({DeviceModel.FZ_A2, DeviceModel.FZ_B2})
public class PanasonicFeatureControlModule extends FeatureControlModule {
    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> featureBinder) {
        // The parent's elements go in first; MultiUserFeature and the helper's element follow,
        // both without a scope.
        super.addFeatureBindings(featureBinder);

        featureBinder.addBinding().to(MultiUserFeature.class);
        FeatureBindingHelper.addFeatureBinding(featureBinder);
    }
}
