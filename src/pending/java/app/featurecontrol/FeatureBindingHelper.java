package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import featurecontrol.BlockOsUpgradeFeature;

final class FeatureBindingHelper {
    private FeatureBindingHelper() {
    }

    static void addFeatureBinding(Multibinder<PolicyStep> featureBinder) {
        // This is featurecontrol.BlockOsUpgradeFeature, not the galberia one that
        // LgFeatureControlModule binds.
        featureBinder.addBinding().to(BlockOsUpgradeFeature.class);
    }
}
