// Stand-in for a part of the antivirus SDK that the agent's copy of it lacks: no cloud call is guarded here, so there is nothing to set up.
package com.bd.android.shared.cloudguardian;

public final class CircuitBreaker {

    private CircuitBreaker() {
    }

    public static void init() {
    }
}
