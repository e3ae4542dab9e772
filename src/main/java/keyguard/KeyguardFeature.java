/*
 * Applies a keyguard disabled-features bitmask for one admin component through a
 * DevicePolicyManager, as a rollback-aware feature. apply reads the current mask and asks
 * KeyguardFeatureFlags for the configured one. It writes the configured mask only when the two
 * differ. rollbackInternal writes NONE. apply and isRollbackNeeded leave the manager alone when
 * the injected key set is empty. setDisabledFeatures takes the target manager as a parameter, so a
 * subclass can send the same admin's mask to a second manager.
 */
package keyguard;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import app.util2.StringUtils;

import java.util.Collections;
import java.util.Set;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.AbstractRollbackAwareWipe;
import app.featurecontrol.FeatureControlException;

public class KeyguardFeature extends AbstractRollbackAwareWipe {
    private static final Logger log = LoggerFactory.getLogger(KeyguardFeature.class);

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;
    private final KeyguardFeatureFlags featureFlags;
    private final Set<String> keys;

    @Inject
    public KeyguardFeature(final DevicePolicyManager devicePolicyManager, @Admin final ComponentName admin,
                           final KeyguardFeatureFlags featureFlags, @FeatureKeys final Set<String> keys) {

        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = admin;
        this.featureFlags = featureFlags;
        this.keys = keys;
    }

    @Override
    public void apply() throws FeatureControlException {

        final Set<String> keys = getKeys();
        if (!keys.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("begin for '{}' feature", StringUtils.join(keys, "', '"));
            }

            // Example: a current mask of 0b10 (camera) and a configured mask of 0b100010 (camera
            // and fingerprint) differ, so the new mask is written; equal masks return without a
            // write.
            int currentFlags = getDisabledFeatures();
            int desiredFlags = computeDesiredFlags();

            if (currentFlags == desiredFlags) {
                log.debug("already applied.");
                return;
            }

            // The whole configured mask replaces the current one, so any bit the configuration
            // does not produce is cleared rather than kept.
            applyFlags(devicePolicyManager, currentFlags, desiredFlags);

            if (log.isDebugEnabled()) {
                log.debug("applied, new state=0b{}", Integer.toBinaryString(getDisabledFeatures()));
            }
        }
    }

    @Override
    public Set<String> getKeys() {
        // Callers get a read-only view, so the injected set cannot be changed through this getter.
        return Collections.unmodifiableSet(keys);
    }

    /**
     * Package-private so the subclass can reuse it with another manager; currentFlags is used only
     * in the debug log.
     */
    void applyFlags(final DevicePolicyManager devicePolicyManager, int currentFlags, int desiredFlags) {
        if (log.isDebugEnabled()) {
            log.debug("previous state=0b{}, desired state=0b{}", Integer.toBinaryString(currentFlags), Integer.toBinaryString(desiredFlags));
        }

        setDisabledFeatures(devicePolicyManager, desiredFlags);
    }

    /**
     * Uses the admin component given at construction, whichever manager is passed in.
     */
    protected void setDisabledFeatures(DevicePolicyManager devicePolicyManager, int flags) {
        devicePolicyManager.setKeyguardDisabledFeatures(adminComponent, flags);
    }

    @Override
    public boolean isRollbackNeeded() throws FeatureControlException {
        // True only when keys exist and the manager reports a nonzero mask, including bits this
        // feature did not set.
        return (!getKeys().isEmpty() && getDisabledFeatures() != KeyguardConstants.NONE);
    }

    /**
     * Get disabled features from the policy.
     *
     * @return set of disabled features flags.
     */
    public int getDisabledFeatures() {
        return devicePolicyManager.getKeyguardDisabledFeatures(adminComponent);
    }

    /**
     * Get all disabled features from configuration.
     *
     * @return set of disabled features flags
     */
    int computeDesiredFlags() {
        return featureFlags.computeFlags();
    }

    @Override
    protected void rollbackInternal() throws FeatureControlException {
        if (log.isDebugEnabled()) {
            log.info("wiping '{}' to {}", StringUtils.join(getKeys(), "', '"), KeyguardConstants.NONE);
        }

        // Zero clears every keyguard restriction for this admin; unlike apply, this runs even when
        // the key set is empty.
        setDisabledFeatures(devicePolicyManager, KeyguardConstants.NONE);
    }
}
