/*
 * Lists the three circuit breaker states and exposes them as a Kotlin EnumEntries list, built once
 * from values() when the enum loads.
 */
package com.bd.android.shared.cloudguardian;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The state of the Circuit Breaker
 */
@SuppressWarnings("unused")
public enum CircuitBreakerState {
    CLOSED,
    OPEN,
    HALF_OPEN;

    private static final EnumEntries<CircuitBreakerState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<CircuitBreakerState> getEntries() {
        return $ENTRIES;
    }
}
