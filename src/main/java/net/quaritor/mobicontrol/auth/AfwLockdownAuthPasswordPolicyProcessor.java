/*
 * Keeps a saved copy of the Auth password policy while lockdown uses a session PIN or session NFC
 * unlock, and restores it afterwards. When the policy is enabled, the Auth entries are copied into
 * lockdown storage, Auth is cleaned up and rewritten with quality -1 and zero character minimums,
 * and the result is applied silently. When the policy is not enabled and a copy exists, the copy
 * is moved back into Auth and applied normally. The public entry point, the lockdown action
 * subscription and the agent wipe subscription all act on the same Auth section and saved copy,
 * which are shared through the injected storages.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import app.lockdown.UnlockOption;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.messagebus.MessageBus;
import app.messagebus.Message2;

/**
 * Processes lockdown auth password policy for the session pin and session nfc unlock options.
 */
@Subscriber
public final class AfwLockdownAuthPasswordPolicyProcessor implements LockdownAuthPasswordPolicyProcessor {

    /**
     * Written as the Auth password quality while the lockdown policy is in force.
     */
    private static final int UNKNOWN_PASSWORD_QUALITY = -1;
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwLockdownAuthPasswordPolicyProcessor.class);
    /**
     * Written to each letter, number, lowercase and uppercase minimum, so none of them constrains
     * the password.
     */
    private static final int MINIMUM_SETTINGS_FOR_PASSWORD = 0;

    private final PasswordPolicyManager passwordPolicyManager;
    private final BasePasswordPolicyStorage passwordPolicyStorage;
    private final SettingsStorage settingsStorage;
    private final LockdownAuthPasswordPolicyStorage lockdownAuthPasswordPolicyStorage;
    private final LockdownSettingsStore lockdownStorage;
    private final MessageBus messageBus;

    @Inject
    public AfwLockdownAuthPasswordPolicyProcessor(final PasswordPolicyManager passwordPolicyManager,
                                           final BasePasswordPolicyStorage passwordPolicyStorage,
                                           final SettingsStorage settingsStorage,
                                           final LockdownAuthPasswordPolicyStorage lockdownAuthPasswordPolicyStorage,
                                           final LockdownSettingsStore lockdownStorage,
                                           final MessageBus messageBus) {
        this.passwordPolicyManager = passwordPolicyManager;
        this.passwordPolicyStorage = passwordPolicyStorage;
        this.settingsStorage = settingsStorage;
        this.lockdownAuthPasswordPolicyStorage = lockdownAuthPasswordPolicyStorage;
        this.lockdownStorage = lockdownStorage;
        this.messageBus = messageBus;
    }

    /**
     * External callers always count as a newly applied Auth payload, so when the policy is enabled
     * any saved copy is replaced with the current Auth entries.
     */
    @Override
    public void applyLockdownAuthPasswordPolicy() {
        applyLockdownAuthPasswordPolicy(true);
    }

    private void applyLockdownAuthPasswordPolicy(final boolean authPayloadApplied) {
        // When enabled, the current Auth entries are saved aside first, because the next step
        // cleans up the Auth section and overwrites it. Swapping the two calls would save the
        // overwritten values instead of the earlier policy. A lockdown action with a saved copy
        // finds Auth already overwritten, so only a newly applied Auth payload replaces the copy.
        if (isAuthPasswordPolicyEnabled()) {
            if (authPayloadApplied || !lockdownAuthPasswordPolicyStorage.isLockdownAuthPasswordPolicyAvailable()) {
                migrateAuthPayloadPasswordPolicy();
            }
            updateAuthStorageAndApplyPolicySilently();
            // Sent only on the enabled path, after the rewritten policy has been applied.
            messageBus.sendMessage(Message2.of("net.quaritor.mobicontrol.password-policy-cleared"));
        } else {
            LOGGER.debug("Auth password policy not enabled in lockdown");
            // With no saved copy there is nothing to restore, and Auth is left as it is.
            if (lockdownAuthPasswordPolicyStorage.isLockdownAuthPasswordPolicyAvailable()) {
                movePasswordPolicyIntoAuthSection();
                applyPasswordPolicy();
            }
        }
    }

    @Override
    public boolean isAuthPasswordPolicyEnabled() {
        // Both conditions must hold: for example, a session NFC unlock option with the kiosk
        // notify state off gives false.
        return lockdownStorage.isNotifyKioskStateOn() && isSessionPinOrNfcEnabled();
    }

    /**
     * Drops the saved copy before rewriting Auth, so the policy that was in force before lockdown
     * can no longer be restored.
     */
    @Override
    public void wipeLockdownPasswordPolicyAndApplyNumeric() {
        if (!isAuthPasswordPolicyEnabled()) {
            LOGGER.error("Lockdown auth password policy not enabled, skipping...");
            return;
        }

        lockdownAuthPasswordPolicyStorage.clearLockdownAuthPasswordPolicySection();
        updateAuthStorageAndApplyPolicySilently();
    }

    /**
     * Cleanup runs before the override keys are written, and the read happens after them, so the
     * policy that is applied contains the overrides; any failure reaches the caller unchecked.
     */
    private void updateAuthStorageAndApplyPolicySilently() {
        try {
            LOGGER.debug("Updating auth payload storage with numeric password quality");
            passwordPolicyStorage.cleanup();
            updatePasswordPolicyInAuthStorage();
            passwordPolicyManager.applyPolicySilently(passwordPolicyStorage.read());
        } catch (Throwable throwable) {
            // rethrow never returns, and the throw keyword only tells the compiler that this path
            // ends here.
            throw rethrow(throwable);
        }
    }

    private UnlockOption getLockdownUnlockOptionType() {
        return lockdownStorage.getUnlockOption();
    }

    private boolean isLockdownSessionNfcEnabled() {
        return getLockdownUnlockOptionType() == UnlockOption.SESSION_NFC;
    }

    private boolean isLockdownSessionPinEnabled() {
        return getLockdownUnlockOptionType() == UnlockOption.SESSION_PIN;
    }

    private boolean isSessionPinOrNfcEnabled() {
        return isLockdownSessionPinEnabled() || isLockdownSessionNfcEnabled();
    }

    /**
     * The restore paths use this normal apply, not the silent apply used when the lockdown policy
     * is put in force.
     */
    private void applyPasswordPolicy() {
        try {
            passwordPolicyManager.applyPolicy(passwordPolicyStorage.read());
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The minimum length and other Auth keys are not touched here, so whatever remains after
     * cleanup stays in effect.
     */
    private void updatePasswordPolicyInAuthStorage() {
        settingsStorage.setValue(BasePasswordPolicyStorage.PASSWORD_QUALITY_KEY,
                StorageValue.of(UNKNOWN_PASSWORD_QUALITY));
        settingsStorage.setValue(BasePasswordPolicyStorage.MIN_LETTER_CHARS, StorageValue.of(MINIMUM_SETTINGS_FOR_PASSWORD));
        settingsStorage.setValue(BasePasswordPolicyStorage.MIN_NUMERIC_CHARS, StorageValue.of(MINIMUM_SETTINGS_FOR_PASSWORD));
        settingsStorage.setValue(BasePasswordPolicyStorage.MIN_LOWERCASE, StorageValue.of(MINIMUM_SETTINGS_FOR_PASSWORD));
        settingsStorage.setValue(BasePasswordPolicyStorage.MIN_UPPERCASE, StorageValue.of(MINIMUM_SETTINGS_FOR_PASSWORD));
    }

    /**
     * The copy is written back into Auth before it is cleared, because clearing first would lose
     * the saved policy.
     */
    private void movePasswordPolicyIntoAuthSection() {
        passwordPolicyStorage.cleanup();
        lockdownAuthPasswordPolicyStorage.savePasswordPolicyIntoAuthSection();
        lockdownAuthPasswordPolicyStorage.clearLockdownAuthPasswordPolicySection();
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lockdown.LOCKDOWN_AUTH_POLICY_ACTION"))
    public final void onLockdownAuthPasswordPolicyAction() {
        // This checks the kiosk auth flag instead of the unlock option;
        // applyLockdownAuthPasswordPolicy checks again, so with kiosk auth on but an unlock option
        // other than PIN or NFC it takes the restore branch.
        if (lockdownStorage.isNotifyKioskStateOn() && lockdownStorage.isKioskAuthEnabled()) {
            applyLockdownAuthPasswordPolicy(false);
        } else {
            applyPreviousPasswordPolicy();
        }
    }

    /**
     * Restores only when the unlock option is still session PIN or NFC but the notify state is
     * off; any other unlock option leaves Auth unchanged.
     */
    private void applyPreviousPasswordPolicy() {
        if (isAuthPasswordPolicyEnabled()) {
            LOGGER.debug("Lockdown auth password policy is enabled - do not apply previous password policy");
            return;
        }

        if (isSessionPinOrNfcEnabled() && lockdownAuthPasswordPolicyStorage.isLockdownAuthPasswordPolicyAvailable()) {
            movePasswordPolicyIntoAuthSection();
            applyPasswordPolicy();
        }
    }

    /**
     * The method takes all auth payload password policy entries and stores them in the lockdown auth password policy storage.
     * Skips entries whose keys are kept during cleanup.
     */
    private void migrateAuthPayloadPasswordPolicy() {
        // Each skip entry comes from a key's group, and Auth entries whose name matches one are
        // not copied.
        List<String> keysToSkip = new ArrayList<>();
        for (SettingsKey key : BasePasswordPolicyStorage.KEYS_TO_SAVE_DURING_CLEANUP) {
            keysToSkip.add(key.getGroup());
        }

        Map<String, String> authSection = settingsStorage.getSection("Auth").getSectionMap();
        // LinkedHashMap keeps the Auth section's entry order in the saved copy.
        Map<String, String> policyEntries = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : authSection.entrySet()) {
            if (!keysToSkip.contains(entry.getKey())) {
                policyEntries.put(entry.getKey(), entry.getValue());
            }
        }
        // An empty result leaves any copy saved earlier in place rather than overwriting it.
        if (!policyEntries.isEmpty()) {
            LOGGER.debug("Saving auth payload password policy to lockdown auth password policy storage");
            lockdownAuthPasswordPolicyStorage.saveAuthPayloadPasswordPolicy(policyEntries);
        }
    }

    /**
     * Clears session pin lockdown password policy on agent wipe.
     */
    @Subscriptions(
            @Subscription("net.quaritor.mobicontrol.agentWipe")
    )
    public final void clearLockdownSessionPinPolicy() {
        LOGGER.debug("Wiping lockdown auth password policy settings");
        // Only the saved copy is removed; the Auth section itself is not changed.
        lockdownAuthPasswordPolicyStorage.clearLockdownAuthPasswordPolicySection();
    }

    /**
     * Rethrows any throwable, checked or not, without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so a checked exception passes through without being
        // declared, and the return type lets callers write throw.
        throw (T) thrown;
    }
}
