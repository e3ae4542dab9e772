/*
 * Sends the full configured mask to the parent-profile manager through the superclass. The
 * injected profile manager gets only the unredacted-notifications bit. apply runs the superclass
 * first, then reads, compares and writes the masked value on the profile manager. rollbackInternal
 * clears the parent and then the profile to zero.
 */
package keyguard;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.core.ParentProfile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;

public class ParentProfileKeyguardFeature extends KeyguardFeature {

    /**
     * Only KEYGUARD_DISABLE_UNREDACTED_NOTIFICATIONS (8) passes through to the profile manager.
     */
    static final int PROFILE_FLAG = DevicePolicyManager.KEYGUARD_DISABLE_UNREDACTED_NOTIFICATIONS;
    static final int PROFILE_MASK = PROFILE_FLAG;
    static final int DEFAULT_FLAGS = KeyguardConstants.NONE;

    private static final Logger log = LoggerFactory.getLogger(ParentProfileKeyguardFeature.class);

    private final DevicePolicyManager profileDevicePolicyManager;
    /**
     * Same admin the superclass holds; kept here because the superclass field is private.
     */
    private final ComponentName adminComponent;

    @Inject
    public ParentProfileKeyguardFeature(@ParentProfile final DevicePolicyManager parentProfileDpm,
                                        final DevicePolicyManager devicePolicyManager,
                                        @Admin final ComponentName admin,
                                        final KeyguardFeatureFlags featureFlags,
                                        @FeatureKeys final Set<String> keys) {

        // The parent-profile manager goes to the superclass, so inherited apply,
        // getDisabledFeatures and isRollbackNeeded act on the parent.
        super(parentProfileDpm, admin, featureFlags, keys);
        profileDevicePolicyManager = devicePolicyManager;
        adminComponent = admin;
    }

    private void applyProfileFlags() {
        int currentFlags = getCurrentFlags();
        int desiredFlags = computeProfileFlags();

        if (currentFlags == desiredFlags) {
            log.debug("already applied.");
            return;
        }

        // Reuses the inherited write path with the profile manager; setDisabledFeatures still
        // writes with the superclass admin component.
        applyFlags(profileDevicePolicyManager, currentFlags, desiredFlags);

        if (log.isDebugEnabled()) {
            log.debug("applied, new state=0b{}", Integer.toBinaryString(getCurrentFlags()));
        }
    }

    private int getCurrentFlags() {
        return profileDevicePolicyManager.getKeyguardDisabledFeatures(adminComponent);
    }

    private int computeProfileFlags() {
        // Example: a configured mask of 34 gives 34 & 8 = 0, so the profile is cleared.
        // Disable-all gives Integer.MAX_VALUE & 8 = 8.
        return super.computeDesiredFlags() & PROFILE_MASK;
    }

    @Override
    public void apply() throws FeatureControlException {
        super.apply();
        // Runs even when super.apply returned early for an empty key set or an unchanged mask; if
        // super.apply throws, the profile is not touched.
        applyProfileFlags();
    }

    @Override
    protected void rollbackInternal() throws FeatureControlException {
        super.rollbackInternal();
        // An exception from the parent reset skips this profile reset.
        setDisabledFeatures(profileDevicePolicyManager, ParentProfileKeyguardFeature.DEFAULT_FLAGS);
    }
}
