/*
 * Reads the CallBlocking settings section into a CallPolicy. Each direction gets a mode and a list
 * of regular expressions built from numbered entries. An INHERITED mode borrows the other
 * direction's mode, and a single Notify bit field sets the user and server notification flags.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Storage for outgoing/incoming call policies.
 */
public class CallPolicyStorage extends SectionPayload {

    /**
     * Flag used to send user notification.
     */
    private final static int NOTIFY_USER_FLAG = 0x01;

    /**
     * Flag used to send server notification.
     */
    private final static int NOTIFY_SERVER_FLAG = 0x02;

    /**
     * Name of the section used to store Call Policy settings.
     */
    public static final String CALL_BLOCKING_SECTION = "CallBlocking"; //$NON-NLS-1$

    /**
     * Prefixes of the numbered entries, which are read as InNumber1, InNumber2 and so on.
     */
    static final String INCOMING_NUMBER_KEY_STR = "InNumber"; //$NON-NLS-1$
    static final String OUTGOING_NUMBER_KEY_STR = "OutNumber"; //$NON-NLS-1$

    static final SettingsKey INCOMING_MODE_KEY = SettingsKey.of(CALL_BLOCKING_SECTION, "IncomingMode"); //$NON-NLS-1$
    static final SettingsKey OUTGOING_MODE_KEY = SettingsKey.of(CALL_BLOCKING_SECTION, "OutgoingMode"); //$NON-NLS-1$
    static final SettingsKey NOTIFY_KEY = SettingsKey.of(CALL_BLOCKING_SECTION, "Notify"); //$NON-NLS-1$

    private static final Logger LOGGER = LoggerFactory.getLogger(CallPolicyStorage.class);

    /**
     * Create a new instance of storage for incoming/outgoing call policies.
     *
     * @param settingsStorage payload storage.
     */
    @Inject
    public CallPolicyStorage(SettingsStorage settingsStorage) {
        super(CALL_BLOCKING_SECTION, settingsStorage);
    }

    /**
     * A missing key is read as 0 and passed to PolicyType.fromInt; a value that fromInt does not
     * recognise is logged and enforced as DENY.
     */
    private PolicyType getMode(SettingsKey key) {
        int integerMode = readValueOrDefault(key, 0);
        PolicyType mode = PolicyType.fromInt(integerMode);
        if (mode == null) {
            LOGGER.error("Wrong parameter. Enforce BlackList. Param[{}]", integerMode);
            return PolicyType.DENY;
        }
        return mode;
    }

    private int readValueOrDefault(SettingsKey key, int defValue) {
        return storage.getValue(key).asInteger().or(defValue);
    }

    List<String> getNumbers(String prefix) {
        List<String> result = new ArrayList<>();
        // Reading stops at the first missing index, so if InNumber1 and InNumber3 are set but
        // InNumber2 is not, only InNumber1 is used.
        int i = 1; // index should start from 1
        String number = ""; //$NON-NLS-1$
        while (number != null) {
            // The null default selects the String overload, which returns null for a missing key
            // and so ends the loop.
            number = readValueOrDefault(SettingsKey.of(CALL_BLOCKING_SECTION, prefix + i), null);
            i++;
            if (number != null) {
                // The unknown and restricted markers are kept verbatim so CallPolicyBase can
                // compare them literally rather than as patterns.
                if (!CallPolicyBase.UNKNOWN.equals(number) && !CallPolicyBase.RESTRICTED.equals(number)) {
                    // Example: "+1 (555) 12?-4*" keeps "155512?4*", becomes "155512.4.*" and then
                    // "^155512.4.*$", so ? stands for one digit and * for any run of digits across
                    // the whole number.
                    number = number.replaceAll("[^0-9\\?\\*]", "");
                    number = number.replace("?", ".").replace("*", ".*");
                    number = "^" + number + "$";
                }
                result.add(number);
            }
        }
        return result;
    }

    public CallPolicy getPolicy() {
        PolicyType incomingMode = getMode(INCOMING_MODE_KEY);
        PolicyType outgoingMode = getMode(OUTGOING_MODE_KEY);

        PolicyType effectiveIncomingMode = incomingMode;
        PolicyType effectiveOutgoingMode = outgoingMode;

        // Each mode is derived from the values read, not from the other's result. If both are
        // INHERITED, both stay INHERITED; an INHERITED incoming mode with a DENY outgoing mode
        // gives DENY for both.
        if (incomingMode == PolicyType.INHERITED) {
            effectiveIncomingMode = outgoingMode;
        }

        if (outgoingMode == PolicyType.INHERITED) {
            effectiveOutgoingMode = incomingMode;
        }

        CallPolicyBase incomingPolicy = new CallPolicyBase(getNumbers(INCOMING_NUMBER_KEY_STR), effectiveIncomingMode);
        CallPolicyBase outgoingPolicy = new CallPolicyBase(getNumbers(OUTGOING_NUMBER_KEY_STR), effectiveOutgoingMode);

        CallPolicy result = new CallPolicy(incomingPolicy, outgoingPolicy);
        // Bit 0x01 requests user notification and bit 0x02 requests server notification; a stored
        // 3 sets both, and a missing key sets neither.
        result.setNotifyUser((readValueOrDefault(NOTIFY_KEY, 0) & NOTIFY_USER_FLAG) != 0);
        result.setNotifyServer((readValueOrDefault(NOTIFY_KEY, 0) & NOTIFY_SERVER_FLAG) != 0);
        return result;
    }

    private String readValueOrDefault(SettingsKey key, String defValue) {
        StorageValue value = storage.getValue(key);
        if (defValue == null) {
            return value.asString().orNull();
        }
        return value.asString().or(defValue);
    }
}
