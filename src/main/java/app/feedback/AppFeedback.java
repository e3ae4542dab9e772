/*
 * Immutable record of one keyed app-state report. It serves both as the Gson payload sent to the
 * server and as the row image held in the pending store. The SerializedName annotations fix the
 * JSON keys, so renaming a field does not change the wire format.
 */
package app.feedback;

import com.google.gson.annotations.SerializedName;

public class AppFeedback {
    @SerializedName("timestamp")
    private final long timestamp;

    @SerializedName("key")
    private final String key;

    /**
     * Kept as the raw int taken from the source report; no mapping is applied.
     */
    @SerializedName("severity")
    private final int severity;

    @SerializedName("message")
    private final String message;

    @SerializedName("data")
    private final String data;

    @SerializedName("packageName")
    private final String packageName;


    public AppFeedback(long timestamp, String key, int severity, String message, String data, String packageName) {
        this.timestamp = timestamp;
        this.key = key;
        this.severity = severity;
        this.message = message;
        this.data = data;
        this.packageName = packageName;
    }

    public String getData() {
        return data;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getSeverity() {
        return severity;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
