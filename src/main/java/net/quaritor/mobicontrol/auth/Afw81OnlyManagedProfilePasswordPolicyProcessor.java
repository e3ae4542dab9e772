/*
 * Applies a work profile password policy while keeping a cached copy to compare against.
 * applyPolicy reads the cache; if nothing is cached or the incoming policy is stricter, it raises
 * the profile "potentially insufficient" flag on the shared sufficiency checker and replaces the
 * cache. It then always hands the policy to the password policy manager. The flag is only ever set
 * to true here, and the cache is replaced only when the comparison says the new policy is
 * stricter.
 */
package net.quaritor.mobicontrol.auth;

import app.feature.PayloadDispatcher;
import app.feature.PayloadExecutor;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.ValueLookup;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import execution.Pipeline;

/**
 * Processor responsible for applying password policy in Work Profile. Caches the applied policy and, when a new
 * policy is stricter than the cached one, marks the profile password as potentially insufficient.
 *
 * @see ProfileActivePasswordSufficiencyChecker#setProfilePasswordPotentiallyInsufficient(boolean)
 */
public final class Afw81OnlyManagedProfilePasswordPolicyProcessor extends Afw70ManagedProfilePasswordPolicyProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(Afw81OnlyManagedProfilePasswordPolicyProcessor.class);

    /**
     * Preference holding the cached policy; it is read and written only inside applyPolicy.
     */
    private final PasswordPolicyPreference preferenceStorage;
    /**
     * Same checker instance given to the base class; this class only sets its profile flag.
     */
    private final ProfileActivePasswordSufficiencyChecker profileActivePasswordSufficiencyChecker;
    /**
     * Also passed to the base class; applyPolicy calls it directly.
     */
    private final PasswordPolicyManager policyManager;

    @Inject
    Afw81OnlyManagedProfilePasswordPolicyProcessor(final AdminContext adminContext,
                                                   final PasswordPolicyManager policyManager,
                                                   final BasePasswordPolicyStorage keyGuardPasswordPolicyStorage,
                                                   final Pipeline pipeline,
                                                   final DeviceAdministrationManager devAdminPasswordPolicyManager,
                                                   final PayloadExecutor executor,
                                                   final ActivePasswordSufficiencyChecker sufficiencyChecker,
                                                   final ProfileActivePasswordSufficiencyChecker profileActivePasswordSufficiencyChecker,
                                                   final ProfilePasswordPolicyManager profilePasswordPolicyManager,
                                                   final ProfilePasswordPolicyStorage profilePasswordPolicyStorage,
                                                   final PasswordPolicyPreference passwordPolicyStorage,
                                                   final PayloadDispatcher payloadDispatcher,
                                                   final ValueLookup valueLookup,
                                                   final SharedDevicePasswordPolicyProcessor sharedDevicePasswordPolicyProcessor,
                                                   final LockdownAuthPasswordPolicyProcessor lockdownAuthPasswordPolicyProcessor) {
        super(adminContext, policyManager, keyGuardPasswordPolicyStorage, pipeline, devAdminPasswordPolicyManager, executor, sufficiencyChecker,
                profileActivePasswordSufficiencyChecker, profilePasswordPolicyManager, profilePasswordPolicyStorage, payloadDispatcher, valueLookup,
                sharedDevicePasswordPolicyProcessor, lockdownAuthPasswordPolicyProcessor);
        this.preferenceStorage = passwordPolicyStorage;
        this.profileActivePasswordSufficiencyChecker = profileActivePasswordSufficiencyChecker;
        this.policyManager = policyManager;
    }

    /**
     * synchronized keeps the read, compare and save steps of two concurrent calls on this instance
     * from interleaving.
     */
    @Override
    protected synchronized void applyPolicy(final PasswordPolicy passwordPolicy) throws PasswordPolicyException {
        LOGGER.debug("begin - policy: {}", passwordPolicy);
        final Optional<PasswordPolicy> cashedPolicy = preferenceStorage.read();
        // An absent cache makes transform give absent, and or() turns that into TRUE. A present
        // cache gives new.isStricterThan(cached), and whenever that is false the cache stays
        // unchanged. The cast types the method reference as Guava's Function.
        final boolean needToSaveNewPolicy = cashedPolicy
                .transform((Function<PasswordPolicy, Boolean>) passwordPolicy::isStricterThan).or(Boolean.TRUE);
        if (needToSaveNewPolicy) {
            LOGGER.debug("new policy: {} is stricter than cashedPolicy: {}", passwordPolicy, cashedPolicy.orNull());
            // The flag is raised before saving and applying, so it stays raised even if either
            // later step throws.
            profileActivePasswordSufficiencyChecker.setProfilePasswordPotentiallyInsufficient(true);
            LOGGER.debug("Cashing new policy: {}", passwordPolicy);
            preferenceStorage.save(passwordPolicy);
        }
        // Runs on every call, whether or not the cache changed; if it throws, the flag and cache
        // keep the updates made above.
        policyManager.applyPolicy(passwordPolicy);
        LOGGER.debug("end");
    }

}
