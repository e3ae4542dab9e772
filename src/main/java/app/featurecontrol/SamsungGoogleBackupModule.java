/*
 * For five recipe constants under the id "google-backup-dfc": binds OwnerFeature directly to
 * KnoxBackupFeature and adds GoogleBackupFeature to the feature set that FeatureModuleBase hands
 * in.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import featurecontrol.restrictions.KnoxBackupFeature;
import app.restrictions2.GoogleBackupFeature;

@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("google-backup-dfc")
public class SamsungGoogleBackupModule extends FeatureModuleBase {

    @Override
    void bindFeatures(Multibinder<PolicyStep> featureSet) {
        // A plain bind rather than a set entry, so OwnerFeature resolves to this one class.
        bind(OwnerFeature.class).to(KnoxBackupFeature.class);
        featureSet.addBinding().to(GoogleBackupFeature.class);
    }
}
