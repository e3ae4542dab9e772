// Stand-in for a part of the antivirus SDK that the agent's copy of it lacks.
package com.bd.android.shared;

public final class SharedUtils {

    private SharedUtils() {
    }

    public static boolean isHttpCodeSuccess(int code) {
        return code >= 200 && code < 300;
    }
}
