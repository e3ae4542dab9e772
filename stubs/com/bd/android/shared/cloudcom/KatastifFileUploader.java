// Stand-in for a part of the antivirus SDK that the agent's copy of it lacks: no upload server stands behind it, so every upload fails.
package com.bd.android.shared.cloudcom;

import org.json.JSONObject;

import java.io.File;

public final class KatastifFileUploader {
    public static final KatastifFileUploader INSTANCE = new KatastifFileUploader();
    /** The code of an upload that reached no server. */
    private static final int NOT_SENT = -1;

    private KatastifFileUploader() {
    }

    public BdCloudCommResponse upload(String service, JSONObject sourceInfo, File file, JSONObject accountSource) {
        return new BdCloudCommResponse(NOT_SENT, null);
    }
}
