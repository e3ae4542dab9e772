/*
 * Adds backup bindings to a feature set that the base module supplies, so consumers of
 * BackupControl and of the set pick them up.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.restrictions2.DeferredFeature;
import app.restrictions2.GoogleBackupControl;

/**
 * API 24 and above; BackupControl goes to GoogleBackupControl, and DeferredFeature joins the set.
 */
@ModuleMarker
@VersionRange(min = 24)
@ModuleId("google-backup-dfc")
public class GoogleBackupModule extends FeatureModuleBase {

    @Override
    void bindFeatures(Multibinder<PolicyStep> featureSet) {
        // No scope is given here, so instance sharing depends on GoogleBackupControl itself.
        bind(BackupControl.class).to(GoogleBackupControl.class);
        featureSet.addBinding().to(DeferredFeature.class);
    }
}
