package com.bd.android.shared.cloudguardian;

import zh.a_2;
import zh.b_2;

/**
 * The state of the Circuit Breaker
 */
@SuppressWarnings("unused")
public enum CircuitBreakerState {
    CLOSED,
    OPEN,
    HALF_OPEN;

    /**
     * Built once, when the class loads, from values() in declaration order.
     */
    private static final a_2<CircuitBreakerState> $ENTRIES = b_2.a(values());

    public static a_2<CircuitBreakerState> getEntries() {
        return $ENTRIES;
    }
}
