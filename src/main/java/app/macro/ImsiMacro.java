/*
 * Expands %imsi%, matched in any case, to the subscriber ID from the phone identifiers, read on
 * every expansion.
 */
package app.macro;

import app.agent2.PhoneIdentifiers;

import com.google.inject.Inject;

/**
 * The IMSI macro
 *
 */
public class ImsiMacro extends BaseMacro {

    private final PhoneIdentifiers telephony;

    /**
     * Constructor
     *
     * @param telephony the telephony
     */
    @Inject
    public ImsiMacro(final PhoneIdentifiers telephony) {
        super("imsi");
        this.telephony = telephony;
    }

    /**
     * Although it is marked deprecated, BaseMacro.expand still calls this method, so the token
     * keeps expanding.
     */
    @Override
    @Deprecated
    public String getValue() {
        return telephony.getSubscriberId2();
    }
}
