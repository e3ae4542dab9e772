/*
 * Turns a request to lock or unlock the SIM PIN into calls on the Knox PhoneRestrictionPolicy and
 * translates the integer result into a StringKey message. StringKey.EMPTY stands for success, and
 * every nonzero code maps to an error key. A SecurityException from the policy becomes its own
 * key.
 */
package net.quaritor.mobicontrol.phone;

import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;

import strings.StringKey;

import javax.inject.Inject;

public final class SamsungRestrictSimPinChangeManager implements RestrictSimPinChangeManager {

    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    @Inject
    public SamsungRestrictSimPinChangeManager(PhoneRestrictionPolicy phoneRestrictionPolicy) {
        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
    }

    @Override
    public StringKey setState(boolean lock, String pin) {
        int resultCode;
        try {
            if (lock) {
                // If enabling returns 4, which the switch below maps to already-locked, the lock
                // is applied again: first disable with the same PIN, then enable once more.
                Integer enableCode = phoneRestrictionPolicy.enableSimPinLock(pin);
                Integer enableOutcome = enableCode.intValue() == 4 ? null : enableCode;
                if (enableOutcome != null) {
                    resultCode = enableOutcome.intValue();
                } else {
                    Integer disableCode = phoneRestrictionPolicy.disableSimPinLock(pin);
                    // A failing disable step is reported as the result, and no second enable is
                    // tried. Only a 0 from disable leads to the second enableSimPinLock, and that
                    // call's code becomes the result. Example: enable 4, disable 0, enable 0 gives
                    // EMPTY; enable 4, disable 3 gives ERROR_SIM_PIN_INCORRECT_CODE.
                    Integer disableFailure = disableCode.intValue() != 0 ? disableCode : null;
                    resultCode = disableFailure != null ? disableFailure.intValue() : phoneRestrictionPolicy.enableSimPinLock(pin).intValue();
                }
            } else {
                resultCode = phoneRestrictionPolicy.disableSimPinLock(pin).intValue();
            }
            // Codes 0 through 13 each have a key. Code 7 and any value outside that range reach
            // ERROR_SIM_PIN_UNKNOWN. The default label sits between cases 7 and 8, but cases 8 and
            // above are still matched by value.
            switch (resultCode) {
                case 0:
                    return StringKey.EMPTY;
                case 1:
                    return StringKey.ERROR_SIM_PIN_FAILED;
                case 2:
                    return StringKey.ERROR_SIM_PIN_INVALID_CODE;
                case 3:
                    return StringKey.ERROR_SIM_PIN_INCORRECT_CODE;
                case 4:
                    return StringKey.ERROR_SIM_PIN_ALREADY_LOCKED;
                case 5:
                    return StringKey.ERROR_SIM_PIN_ALREADY_UNLOCKED;
                case 6:
                    return StringKey.ERROR_SIM_PIN_BLOCKED_BY_PUK;
                case 7:
                default:
                    return StringKey.ERROR_SIM_PIN_UNKNOWN;
                case 8:
                    return StringKey.ERROR_SIM_PIN_MAX_RETRIES_EXCEEDED;
                case 9:
                    return StringKey.ERROR_SIM_PIN_ID_NOT_READY;
                case 10:
                    return StringKey.ERROR_SIM_PIN_DATABASE;
                case 11:
                    return StringKey.ERROR_SIM_PIN_ALREADY_LOCKED_BY_ADMIN;
                case 12:
                    return StringKey.ERROR_SIM_PIN_OWNED_BY_OTHER_ADMIN;
                case 13:
                    return StringKey.ERROR_SIM_NOT_INSERTED;
            }
        } catch (SecurityException unused) {
            return StringKey.ERROR_SIM_SECURITY_EXCEPTION;
        }
    }
}
