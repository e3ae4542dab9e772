/*
 * Immutable holder of four restriction patterns, for incoming and outgoing calls and SMS. Each
 * has-method reports, through StringUtils.isEmpty, whether its pattern is present.
 * CallRestrictionManager uses that result to choose between setting and removing each restriction.
 */
package net.quaritor.mobicontrol.phone;

import app.util2.StringUtils;

public class CallRestrictionSettings {

    private final String incomingCallPattern;
    private final String outgoingCallPattern;
    private final String incomingSmsPattern;
    private final String outgoingSmsPattern;

    /**
     * Patterns are kept as given; an empty string, which CallRestrictionStorage uses for a missing
     * key, means no restriction.
     */
    public CallRestrictionSettings(final String incomingCallPattern, final String outgoingCallPattern, final String incomingSmsPattern, final String outgoingSmsPattern) {
        this.incomingCallPattern = incomingCallPattern;
        this.outgoingCallPattern = outgoingCallPattern;
        this.incomingSmsPattern = incomingSmsPattern;
        this.outgoingSmsPattern = outgoingSmsPattern;
    }

    public String getIncomingCallPattern() {
        return incomingCallPattern;
    }

    public String getIncomingSmsPattern() {
        return incomingSmsPattern;
    }

    public String getOutgoingCallPattern() {
        return outgoingCallPattern;
    }

    public String getOutgoingSmsPattern() {
        return outgoingSmsPattern;
    }

    /**
     * False for the empty string, so a missing setting leads to removal rather than to an empty
     * pattern being set.
     */
    public boolean hasIncomingCallPattern() {
        return !StringUtils.isEmpty(incomingCallPattern);
    }

    public boolean hasIncomingSmsPattern() {
        return !StringUtils.isEmpty(incomingSmsPattern);
    }

    public boolean hasOutgoingCallPattern() {
        return !StringUtils.isEmpty(outgoingCallPattern);
    }

    public boolean hasOutgoingSmsPattern() {
        return !StringUtils.isEmpty(outgoingSmsPattern);
    }
}
