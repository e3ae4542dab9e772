/*
 * Applies a password policy and keeps a cached copy of the strictest policy seen so far. The
 * cached policy is read from PasswordPolicyPreference and compared with the incoming one. If
 * nothing is cached, or the new policy is stricter, the active password is flagged as possibly
 * insufficient and the new policy replaces the cache. The policy is then handed to
 * PasswordPolicyManager whatever the comparison gave. Most collaborators go to the superclass;
 * this class keeps its own references to the three that applyPolicy uses directly.
 */
package net.quaritor.mobicontrol.auth;

import app.feature.PayloadDispatcher;
import app.feature.PayloadExecutor;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.ValueLookup;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import execution.Pipeline;

public final class Android81OnlyPasswordPolicyProcessor extends PasswordPolicyProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(Android81OnlyPasswordPolicyProcessor.class);
    private final PasswordPolicyManager passwordPolicyManager;
    private final PasswordPolicyPreference passwordPolicyPreference;
    private final ActivePasswordSufficiencyChecker activePasswordSufficiencyChecker;

    @Inject
    Android81OnlyPasswordPolicyProcessor(final AdminContext adminContext, final PasswordPolicyManager passwordPolicyManager,
                                         final BasePasswordPolicyStorage passwordPolicyStorage, final Pipeline executionPipeline,
                                         final DeviceAdministrationManager deviceAdministrationManager, final PayloadExecutor payloadExecutor,
                                         final ActivePasswordSufficiencyChecker activePasswordSufficiencyChecker,
                                         final PasswordPolicyPreference passwordPolicyPreference, final PayloadDispatcher payloadManager,
                                         final ValueLookup valueLookup, final SharedDevicePasswordPolicyProcessor sharedDevicePasswordPolicyProcessor,
                                         final LockdownAuthPasswordPolicyProcessor lockdownAuthPasswordPolicyProcessor) {
        super(adminContext, passwordPolicyManager, passwordPolicyStorage, executionPipeline,
                deviceAdministrationManager, payloadExecutor, activePasswordSufficiencyChecker, payloadManager, valueLookup,
                sharedDevicePasswordPolicyProcessor, lockdownAuthPasswordPolicyProcessor);
        this.passwordPolicyManager = passwordPolicyManager;
        this.passwordPolicyPreference = passwordPolicyPreference;
        this.activePasswordSufficiencyChecker = activePasswordSufficiencyChecker;
    }

    @Override
    protected synchronized void applyPolicy(final PasswordPolicy policy) throws PasswordPolicyException {
        LOGGER.debug("begin - policy: {}", policy);

        Optional<PasswordPolicy> cachedPolicy = passwordPolicyPreference.read();
        // transform gives Optional of policy.isStricterThan(cached), and or(TRUE) makes an empty
        // cache count as stricter. Example: nothing saved gives true, so the flag is set and the
        // policy saved. If the cached policy is stricter, the result is false and the cache stays
        // as it was.
        if (cachedPolicy.transform(policy::isStricterThan).or(Boolean.TRUE)) {
            LOGGER.debug("new policy: {} is stricter than cashedPolicy: {}", policy, cachedPolicy.orNull());
            activePasswordSufficiencyChecker.setPasswordPotentiallyInsufficient(true);
            LOGGER.debug("Cashing new policy: {}", policy);
            passwordPolicyPreference.save(policy);
        }

        // Runs on both branches, so a weaker policy is still applied but never overwrites the
        // cached one.
        passwordPolicyManager.applyPolicy(policy);
        LOGGER.debug("end");
    }
}
