// Stand-in for a part of the antivirus SDK that the agent's copy of it lacks: one scan request.
package com.lantavia.scanner.server;

import android.os.Bundle;

import java.util.ArrayList;

public class ScanRequestParams {
    public final int actionType;
    public final int flags;
    public final ArrayList<String> targets;
    public final Bundle telemetryMetadata;
    public final boolean verboseLogging;

    public ScanRequestParams(int actionType, int flags, ArrayList<String> targets, Bundle telemetryMetadata,
                             boolean verboseLogging) {
        this.actionType = actionType;
        this.flags = flags;
        this.targets = targets;
        this.telemetryMetadata = telemetryMetadata;
        this.verboseLogging = verboseLogging;
    }
}
