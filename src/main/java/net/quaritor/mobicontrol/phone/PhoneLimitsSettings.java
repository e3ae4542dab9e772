package net.quaritor.mobicontrol.phone;

/**
 * The phone limits that the server set: calls and SMS in each direction, and data calls.
 */
public final class PhoneLimitsSettings {
    private final LimitValues<Integer> incomingCallLimits;
    private final LimitValues<Integer> outgoingCallLimits;
    private final LimitValues<Integer> incomingSmsLimits;
    private final LimitValues<Integer> outgoingSmsLimits;
    private final LimitValues<Long> dataCallLimits;

    public PhoneLimitsSettings(final LimitValues<Integer> incomingCallLimits, final LimitValues<Integer> outgoingCallLimits,
                               final LimitValues<Integer> incomingSmsLimits, final LimitValues<Integer> outgoingSmsLimits,
                               final LimitValues<Long> dataCallLimits) {
        this.incomingCallLimits = incomingCallLimits;
        this.outgoingCallLimits = outgoingCallLimits;
        this.incomingSmsLimits = incomingSmsLimits;
        this.outgoingSmsLimits = outgoingSmsLimits;
        this.dataCallLimits = dataCallLimits;
    }

    /**
     * Settings without any limit: every value empty.
     */
    public static PhoneLimitsSettings noLimits() {
        return new PhoneLimitsSettings(new LimitValues<>(0, 0, 0), new LimitValues<>(0, 0, 0),
                new LimitValues<>(0, 0, 0), new LimitValues<>(0, 0, 0), new LimitValues<>(0L, 0L, 0L));
    }

    public LimitValues<Integer> getIncomingCallLimits() {
        return incomingCallLimits;
    }

    public LimitValues<Integer> getOutgoingCallLimits() {
        return outgoingCallLimits;
    }

    public LimitValues<Integer> getIncomingSmsLimits() {
        return incomingSmsLimits;
    }

    public LimitValues<Integer> getOutgoingSmsLimits() {
        return outgoingSmsLimits;
    }

    public LimitValues<Long> getDataCallLimits() {
        return dataCallLimits;
    }
}
