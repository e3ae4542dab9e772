/*
 * Extends the base password policy processor so that a separately stored work profile policy is
 * applied to the profile, read back from it and checked for password sufficiency, next to the base
 * policy. Feature apply and wipe both run the base step first and then apply either the stored or
 * the default profile policy. Every profile application goes through one synchronized method,
 * which flags the profile password as possibly insufficient when the new policy is stricter than
 * the active one. When device admin is enabled, the stored profile policy is re-applied if its
 * quality differs from the active profile quality. Checking the base password can first copy
 * profile settings up to the parent.
 */
package net.quaritor.mobicontrol.auth;

import app.feature.FeatureException;
import app.feature.PayloadDispatcher;
import app.feature.PayloadExecutor;
import app.messagebus.MessageDeliveryException;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.ValueLookup;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import execution.Pipeline;

/**
 * The PasswordPolicyProcessor for the Managed Profile.
 */

public class Afw70ManagedProfilePasswordPolicyProcessor extends PasswordPolicyProcessor implements ProfilePasswordPolicyProcessor {
    private static final String METHOD_BEGIN_LOG = "begin";
    private static final String METHOD_END_LOG = "end";
    private static final Logger LOGGER = LoggerFactory.getLogger(Afw70ManagedProfilePasswordPolicyProcessor.class);

    private final ProfileActivePasswordSufficiencyChecker profileActivePasswordSufficiencyChecker;
    private final ProfilePasswordPolicyManager profileManager;
    /**
     * Kept here as well as passed to the superclass, so that isActivePasswordSufficient can read
     * the active base policy directly.
     */
    private final PasswordPolicyManager passwordPolicyManager;
    private final ProfilePasswordPolicyStorage profileStorage;
    /**
     * Kept here as well as passed to the superclass, so that isActivePasswordSufficient can ask
     * whether a base policy is stored.
     */
    private final PasswordPolicyStorage passwordPolicyStorage;
    private final DeviceAdministrationManager deviceAdministrationManager;

    @Inject
    Afw70ManagedProfilePasswordPolicyProcessor(final AdminContext adminContex,
                                               final PasswordPolicyManager policyManager,
                                               final BasePasswordPolicyStorage passwordPolicyStorage,
                                               final Pipeline pipeline,
                                               final DeviceAdministrationManager adminManager,
                                               final PayloadExecutor payloadExecutor,
                                               final ActivePasswordSufficiencyChecker passwordSufficiencyChecker,
                                               final ProfileActivePasswordSufficiencyChecker profilePasswordSufficiencyChecker,
                                               final ProfilePasswordPolicyManager profileManager,
                                               final ProfilePasswordPolicyStorage profilePasswordPolicyStorage,
                                               final PayloadDispatcher payloadDispatcher,
                                               final ValueLookup valueLookup,
                                               final SharedDevicePasswordPolicyProcessor sharePolicyProcessor,
                                               final LockdownAuthPasswordPolicyProcessor lockdownAuthProcessor
                                               ) {
        super(adminContex, policyManager, passwordPolicyStorage, pipeline, adminManager, payloadExecutor,
                passwordSufficiencyChecker, payloadDispatcher, valueLookup, sharePolicyProcessor, lockdownAuthProcessor);
        this.profileActivePasswordSufficiencyChecker = profilePasswordSufficiencyChecker;
        this.profileManager = profileManager;
        this.passwordPolicyManager = policyManager;
        this.profileStorage = profilePasswordPolicyStorage;
        this.passwordPolicyStorage = passwordPolicyStorage;
        this.deviceAdministrationManager = adminManager;
    }

    /**
     * Synchronized so that the compare-then-apply steps of wipe, feature apply and message-driven
     * re-apply cannot interleave on the same processor.
     */
    private synchronized void applyProfilePolicy(final PasswordPolicy policy) throws PasswordPolicyException {
        LOGGER.debug(METHOD_BEGIN_LOG + " - policy: {}", policy);

        // The active policy must be read before applying, so the comparison is against what is
        // still enforced. This method can only raise the insufficiency flag to true and never
        // clears it; a looser policy leaves the flag as it was.
        final PasswordPolicy oldPolicy = getActiveProfilePolicy();
        if (policy.isStricterThan(oldPolicy)) {
            LOGGER.debug("new profile policy: {} is stricter than oldPolicy: {}", policy, oldPolicy);
            profileActivePasswordSufficiencyChecker.setProfilePasswordPotentiallyInsufficient(true);
        }

        profileManager.applyProfilePolicy(policy);
        LOGGER.debug(METHOD_END_LOG);
    }

    /**
     * (non-API)
     * <p>
     * Reports whether active password policy differs from policy in storage or not.
     *
     * @param policy policy from storage
     * @return true if active password quality value is not equal to password quality value in policy from storage
     */
    private boolean isActiveProfilePasswordPolicyDifferentFromStoragePolicy(final PasswordPolicy policy) {
        // Only password quality is compared. If just the minimum length changed and the quality
        // stayed the same, this returns false and reApplyProfilePolicyIfNeeded skips the re-apply.
        final int passwordQuality = profileManager.getActiveProfilePasswordQuality();
        final int systemQuality = policy.getPasswordQuality().getSystemQuality();
        LOGGER.debug("systemQuality = {}, storageQuality = {}", passwordQuality, systemQuality);
        return passwordQuality != systemQuality;
    }

    /**
     * A policy counts as unset when its quality is UNSPECIFIED, or when its quality is
     * COMPLEXITY_NONE and its minimum length is 0. For example, COMPLEXITY_NONE with a minimum
     * length of 4 still counts as set.
     */
    private static boolean isPasswordPolicySet(final PasswordPolicy policy) {
        return policy.getPasswordQuality() != DefaultPasswordQuality.UNSPECIFIED &&
                !(policy.getPasswordMinimumLength() == 0 && policy.getPasswordQuality() == DefaultPasswordQuality.COMPLEXITY_NONE);
    }

    /**
     * Re-applies the profile policy when needed, then calls the inherited
     * reApplyWithoutReportingIfNeeded. A PasswordPolicyException from the first call skips the
     * second. The exception is only logged, so the caller's sufficiency check still goes on.
     */
    private void upgradeToParentPolicy() {
        LOGGER.debug("Copy managed profile password settings to the parent profile.");
        try {
            reApplyProfilePolicyIfNeeded();
            reApplyWithoutReportingIfNeeded();
        } catch (final PasswordPolicyException e) {
            LOGGER.error("PasswordPolicyException", e);
        }
    }

    @Override
    void doApplyInternal() throws FeatureException {
        LOGGER.debug(METHOD_BEGIN_LOG);

        // The base policy is applied before the profile policy. If the base step throws, the
        // profile is left untouched.
        super.doApplyInternal();

        try {
            applyProfilePolicy(profileStorage.readProfilePolicy());
        } catch (final PasswordPolicyException e) {
            // Policy failures are wrapped as a FeatureException for the "auth" feature, so callers
            // of the feature flow see one exception type.
            throw new FeatureException("auth", e);
        }

        LOGGER.debug(METHOD_END_LOG);
    }

    @Override
    protected void doWipe() throws FeatureException {
        LOGGER.debug(METHOD_BEGIN_LOG);

        super.doWipe();

        try {
            // Wiping applies the storage's default profile policy rather than leaving the last
            // applied one in force.
            applyProfilePolicy(profileStorage.createDefault());
        } catch (final PasswordPolicyException e) {
            throw new FeatureException("auth", e);
        }

        LOGGER.debug(METHOD_END_LOG);
    }

    @Override
    public PasswordPolicy getActiveProfilePolicy() throws PasswordPolicyException {
        return profileManager.getActiveProfilePolicy();
    }

    /**
     * Runs on the admin onEnabled bus message. A failure is rethrown as MessageDeliveryException
     * so the bus sees that delivery failed.
     */
    @Subscriptions({@Subscription("net.quaritor.mobicontrol.admin.onEnabled")})
    public void handleMessageReApplyProfilePolicy() throws MessageDeliveryException {
        LOGGER.debug("Device admin enabled. Perhaps policy was cleared before when disabled. Re-apply passwordPolicy if needed");
        try {
            reApplyProfilePolicyIfNeeded();
        } catch (final PasswordPolicyException e) {
            LOGGER.debug("PasswordPolicyException");
            throw new MessageDeliveryException(e);
        }

        LOGGER.debug("re-applied password policy");
    }

    @Override
    public boolean isActivePasswordSufficient() throws PasswordPolicyException {
        final PasswordPolicy profilePolicy = profileManager.getActiveProfilePolicy();
        final PasswordPolicy activePolicy = passwordPolicyManager.getActivePolicy();

        // Copies profile settings to the parent only when a base policy is stored, the active
        // profile policy is set and the active parent policy is not. Either way the base check in
        // super decides the result.
        if (passwordPolicyStorage.isPolicyAvailable() &&
                isPasswordPolicySet(profilePolicy) &&
                !isPasswordPolicySet(activePolicy)) {
            upgradeToParentPolicy();
        }

        return super.isActivePasswordSufficient();
    }

    @Override
    public boolean isActiveProfilePasswordSufficient() throws PasswordPolicyException {
        // With no stored profile policy the password counts as sufficient. Otherwise the admin
        // must be active, and the checker is only consulted when it is.
        return !profileStorage.isProfilePolicyAvailable() ||
                (deviceAdministrationManager.isAdminActive() && profileActivePasswordSufficiencyChecker.isActiveProfilePasswordSufficient());
    }

    /**
     * (non-API)
     * <p>
     * Reapply PasswordPolicy if password policy in storage and actual active password policy are different.
     */
    protected void reApplyProfilePolicyIfNeeded() throws PasswordPolicyException {
        // The policy is read from storage once and used both for the comparison and for the apply,
        // so the two cannot see different stored values.
        final PasswordPolicy policy = profileStorage.readProfilePolicy();
        if (isActiveProfilePasswordPolicyDifferentFromStoragePolicy(policy)) {
            applyProfilePolicy(policy);
        }
    }
}
