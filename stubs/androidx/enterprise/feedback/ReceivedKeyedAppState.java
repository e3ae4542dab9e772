// Stand-in for androidx enterprise-feedback, which no registry serves: one app state another app has reported.
package androidx.enterprise.feedback;

public final class ReceivedKeyedAppState {
    private final String packageName;
    private final long timestamp;
    private final String key;
    private final int severity;
    private final String message;
    private final String data;

    public ReceivedKeyedAppState(String packageName, long timestamp, String key, int severity, String message,
                                 String data) {
        this.packageName = packageName;
        this.timestamp = timestamp;
        this.key = key;
        this.severity = severity;
        this.message = message;
        this.data = data;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getKey() {
        return key;
    }

    public int getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
