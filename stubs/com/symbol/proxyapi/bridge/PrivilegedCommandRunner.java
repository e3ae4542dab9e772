// Stand-in for Zebra's privileged command runner bridge, which only Zebra devices carry: its service is never ready here.
package com.symbol.proxyapi.bridge;

import android.content.Context;

public class PrivilegedCommandRunner {
    /** What execute and readOutput give when nothing ran. */
    private static final int FAILED = -1;

    private PrivilegedCommandRunner() {
    }

    public static PrivilegedCommandRunner getInstanceBlocking(Context context, long timeoutMillis) {
        return new PrivilegedCommandRunner();
    }

    public boolean isServiceReady() {
        return false;
    }

    public int execute(String command) {
        return FAILED;
    }

    public int readOutput(int id, byte[] buffer, int timeoutMillis) {
        return FAILED;
    }
}
