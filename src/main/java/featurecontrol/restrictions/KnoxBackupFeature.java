/*
 * Owner feature that turns device backup on or off through the Knox RestrictionPolicy: applying
 * the restriction calls setBackup(false) and removing it calls setBackup(true).
 */
package featurecontrol.restrictions;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.OwnerFeature;

public class KnoxBackupFeature implements OwnerFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public KnoxBackupFeature(final RestrictionPolicy restrictionPolicy) {
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isRestrictionActive() {
        // Returns the result of isBackupAllowed(false) unchanged, with no negation, unlike the
        // state readers of the other Knox features here.
        return restrictionPolicy.isBackupAllowed(false);
    }

    @Override
    public void applyRestriction() throws FeatureControlException {
        restrictionPolicy.setBackup(false);
    }

    @Override
    public void removeRestriction() throws FeatureControlException {
        restrictionPolicy.setBackup(true);
    }
}
