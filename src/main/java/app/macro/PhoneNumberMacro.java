/*
 * Expands %phonenumber%, matched in any case, to what the telephony info's getCarrierName returns,
 * read on each expansion.
 */
package app.macro;

import app.agent2.TelephonyInfo;

import com.google.inject.Inject;

/**
 * The PhoneNumber value macro.
 */
public class PhoneNumberMacro extends BaseMacro {
    private final TelephonyInfo phoneInfo;

    /**
     * Constructor
     *
     * @param phoneInfo the phone info
     */
    @Inject
    public PhoneNumberMacro(final TelephonyInfo phoneInfo) {
        super("phonenumber");
        this.phoneInfo = phoneInfo;
    }

    @Override
    public String getValue() {
        final String value = phoneInfo.getCarrierName();
        // A null value becomes an empty string here, which has the same effect as BaseMacro's own
        // null handling.
        return value == null ? "" : value;
    }
}
