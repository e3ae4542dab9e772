// Stand-in for a part of the antivirus SDK that the agent's copy of it lacks: a cloud reply, its code and its JSON body.
package com.bd.android.shared.cloudcom;

import com.bd.android.shared.SharedUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BdCloudCommResponse {
    private final int httpResponseCode;
    private final String body;

    public BdCloudCommResponse(int httpResponseCode, String body) {
        this.httpResponseCode = httpResponseCode;
        this.body = body;
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    /** The body of a successful reply. */
    public JSONObject getJsonRpcResponse() {
        return SharedUtils.isHttpCodeSuccess(httpResponseCode) ? parse() : null;
    }

    /** The body of a failed reply. */
    public JSONObject getErrorResponse() {
        return SharedUtils.isHttpCodeSuccess(httpResponseCode) ? null : parse();
    }

    private JSONObject parse() {
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }
}
