/*
 * Whether a feature report waits (PENDING, code 0) or can be sent (READY_TO_SEND, 1); fromCode
 * maps any unknown code to PENDING.
 */
package policy.feature;

public enum ReportStatus {
    PENDING(0),
    READY_TO_SEND(1);

    private final int code;

    ReportStatus(final int code) {
        this.code = code;
    }

    public static ReportStatus fromCode(final int code) {
        for (final ReportStatus reportStatus : values()) {
            if (reportStatus.getCode() == code) {
                return reportStatus;
            }
        }
        return PENDING;
    }

    public int getCode() {
        return code;
    }
}
