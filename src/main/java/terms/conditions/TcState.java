/*
 * States of the T&C flag as stored in settings. Each has its stored integer and whether it counts
 * as permissive.
 */
package terms.conditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum TcState {
    NO_TC(0, true),
    PENDING_FOR_ACCEPTANCE(2, false),
    ACCEPTED(3, true),
    REJECTED(4, false);

    private final int value;
    private final boolean permissive;

    /**
     * Built once at class load for lookup by stored integer.
     */
    private static final Map<Integer, TcState> STATES;
    static {
        TcState[] values = values();
        Map<Integer, TcState> states = new HashMap<Integer, TcState>(values.length);
        for (TcState state : values) {
            states.put(state.getValue(), state);
        }
        STATES = Collections.unmodifiableMap(states);
    }

    private TcState(final int value, final boolean permissive) {
        this.value = value;
        this.permissive = permissive;
    }

    public int getValue() {
        return value;
    }

    public boolean isPermissive() {
        return permissive;
    }

    public static TcState of(final int value) {
        // An integer with no state, such as 1, returns null rather than throwing; of(3) gives
        // ACCEPTED.
        return STATES.get(value);
    }
}
