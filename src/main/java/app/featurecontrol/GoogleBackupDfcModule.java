/*
 * Feature module for the listed models and vendors that adds GoogleBackupFeature to the PolicyStep
 * feature set and routes OwnerFeature injections to NativeAppRestrictionFeature.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.ServiceMarker;
import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.restrictions2.GoogleBackupFeature;

/**
 * Galmerio {@link GoogleBackupFeature} feature module.
 */
@ServiceMarker
@RecipeGroup({DeviceModel2.GALMERIO_MDM2, DeviceModel2.GALMERIO_MDM3})
@DetectorGroup({Vendor2.KYOCERAPS, Vendor2.GALMERIO})
@ModuleId("google-backup-dfc")
public class GoogleBackupDfcModule extends FeatureModuleBase {

    @Override
    void bindFeatures(Multibinder<PolicyStep> featureSetBinder) {
        // This is an ordinary binding beside the set entry, so another installed module binding
        // OwnerFeature to a different target makes Guice report a conflicting binding.
        bind(OwnerFeature.class).to(NativeAppRestrictionFeature.class);
        featureSetBinder.addBinding().to(GoogleBackupFeature.class);
    }
}
