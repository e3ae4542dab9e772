/*
 * Runs the SharedDevice script namespace. A call with only the namespace initializes the
 * shared-device event handler, and a first argument selects logout, session PIN length, wipe or
 * PIN-page removal. Setting a PIN length validates it, stores it in SharedDeviceSettings, turns on
 * the shared-device password policy with a numeric policy if that policy is off, and then shows
 * the session PIN page. Wiping first tries to put back the previously saved password policy and
 * then has the event handler wipe the configuration.
 */
package app.shareddevice;

import com.google.inject.Inject;

import commands.ArgumentHandler;
import app.script.ScriptResult;
import kotlin.text.StringsKt;
import net.quaritor.mobicontrol.auth.LockdownAuthPasswordPolicyProcessor;
import net.quaritor.mobicontrol.auth.SharedDevicePasswordPolicyProcessor;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceEventHandler;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SharedDeviceCommandHandler implements ArgumentHandler {

    public static final String SHARED_DEVICE_NAMESPACE = "SharedDevice";
    private static final String WIPE_COMMAND = "wipe";
    private static final String PINLEN_COMMAND = "pinlen";
    private static final String REMOVE_PIN_PAGE_COMMAND = "removePinPage";
    private static final String LOGOUT_COMMAND = "logout";
    private static final int PINLEN_ARGUMENT_COUNT = 2;
    /**
     * Inclusive bounds for the session PIN length checked in setPinLength.
     */
    private static final int MIN_PIN_LENGTH = 4;
    private static final int MAX_PIN_LENGTH = 16;
    private static final int FIRST_ARGUMENT_INDEX = 0;
    private static final int SECOND_ARGUMENT_INDEX = 1;
    private final SharedDeviceEventHandler processor;
    private final SharedDeviceSettings sharedDeviceSettingsStorage;
    private final SharedDevicePasswordPolicyProcessor sharedDevicePasswordPolicyProcessor;
    private final LockdownAuthPasswordPolicyProcessor lockdownAuthPasswordPolicyProcessor;

    @Inject
    public SharedDeviceCommandHandler(
            SharedDeviceEventHandler processor,
            SharedDeviceSettings sharedDeviceSettingsStorage,
            SharedDevicePasswordPolicyProcessor sharedDevicePasswordPolicyProcessor,
            LockdownAuthPasswordPolicyProcessor lockdownAuthPasswordPolicyProcessor) {
        this.processor = processor;
        this.sharedDeviceSettingsStorage = sharedDeviceSettingsStorage;
        this.sharedDevicePasswordPolicyProcessor = sharedDevicePasswordPolicyProcessor;
        this.lockdownAuthPasswordPolicyProcessor = lockdownAuthPasswordPolicyProcessor;
    }

    private final void enforcePasswordPolicy() {
        // Enabling and applying the numeric policy happen only while the shared-device policy is
        // off. Later PIN-length commands keep whatever policy is then in force.
        if (!sharedDevicePasswordPolicyProcessor.isSharedDevicePasswordPolicyEnabled()) {
            LOGGER.debug("Saving password policy into Shared Device and applying default password policy.");
            sharedDevicePasswordPolicyProcessor.enableSharedDevicePasswordPolicy();
            sharedDevicePasswordPolicyProcessor.applyNumericPasswordPolicy();
        } else {
            LOGGER.debug("Shared Device password policy is already enabled.");
        }
    }

    private final void restorePasswordPolicy() {
        // The lockdown auth policy takes precedence: while it is enabled nothing is restored. When
        // neither policy is enabled, nothing is applied either.
        if (lockdownAuthPasswordPolicyProcessor.isAuthPasswordPolicyEnabled()) {
            LOGGER.debug("Lockdown auth password policy is already enabled.");
        } else if (sharedDevicePasswordPolicyProcessor.isSharedDevicePasswordPolicyEnabled()) {
            LOGGER.debug("Applying previously saved password policy.");
            sharedDevicePasswordPolicyProcessor.applyPreviousPasswordPolicy();
        }
    }

    private final ScriptResult handlePinLength(String[] args) {
        // Exactly two arguments are accepted, the command and the length. A "pinlen" with no value
        // or with extra values fails without touching settings or policy.
        if (args.length == 2) {
            return setPinLength(args[1]);
        } else {
            return ScriptResult.FAILED;
        }
    }

    private final void handleRemovePinPage() {
        processor.sendRemovePinBroadcast();
    }

    private final void handleLogout() {
        processor.onSharedDeviceLogout();
    }

    private final void handleWipe() {
        restorePasswordPolicy();
        processor.wipeConfiguration();
    }

    private final ScriptResult setPinLength(String pinLength) {
        // toIntOrNull gives null for non-numeric text. So "abc" fails, as do 3 and 17, while "6"
        // lies within 4..16 and is stored.
        Integer pinLengthNumber = StringsKt.toIntOrNull(pinLength);
        if (pinLengthNumber == null || !(MIN_PIN_LENGTH <= pinLengthNumber && pinLengthNumber <= MAX_PIN_LENGTH)) {
            LOGGER.error("Invalid pin length provided for Shared Device Session Pin.");
            return ScriptResult.FAILED;
        }
        // Only a valid length reaches this point, so a rejected value changes neither the stored
        // settings nor the password policy.
        sharedDeviceSettingsStorage.setSessionPinLength(pinLengthNumber);
        enforcePasswordPolicy();
        processor.showSessionPinPage();
        return ScriptResult.OK;
    }

    @Override
    public ScriptResult apply(String[] args) {
        // An empty array means the script named only the namespace.
        boolean isNamespaceOnly = args.length == 0;
        if (isNamespaceOnly) {
            processor.initialize();
        } else {
            // A first argument that matches no case does nothing and still returns OK. Only pinlen
            // returns its own result.
            switch (args[FIRST_ARGUMENT_INDEX]) {
                case LOGOUT_COMMAND:
                    handleLogout();
                    break;
                case PINLEN_COMMAND:
                    return handlePinLength(args);
                case WIPE_COMMAND:
                    // restorePasswordPolicy may change nothing, for example while the lockdown
                    // policy is on, but the configuration is wiped in every case.
                    handleWipe();
                    break;
                case REMOVE_PIN_PAGE_COMMAND:
                    handleRemovePinPage();
                    break;
            }
        }
        return ScriptResult.OK;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    static {
        final Companion companion = new Companion();
        COMPANION = companion;
        // The logger is assigned during class initialization, before any instance method that logs
        // can run.
        final Logger logger = LoggerFactory.getLogger(SharedDeviceCommandHandler.class);
        LOGGER = logger;
    }

    public static final Companion COMPANION;
    private static final Logger LOGGER;
}
