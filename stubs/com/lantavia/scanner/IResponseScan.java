// Stand-in for a part of the antivirus SDK that the agent's copy of it lacks: the scan progress and result callback.
package com.lantavia.scanner;

import java.util.ArrayList;

public interface IResponseScan {
    void ResponseScanFinished(ArrayList<ResultInfo> results);

    void ResponseScanInProgress(int actionType, String packageName, int progress);

    default void ResponseScanInProgress(int scannedCount, int toScanCount) {
    }
}
