/*
 * Debug-report commands, each tied to the numeric code that identifies it in a request.
 */
package debugreport;

enum LogCommand {
    MC_DEBUG_REPORT_PARTIAL(1),
    MC_DEBUG_REPORT_BY_LIST(2),
    MC_DEBUG_REPORT_QUERY(16);

    private final int code;

    private LogCommand(int i) {
        this.code = i;
    }

    public final int getCode() {
        return this.code;
    }

    /**
     * Linear search over the values; an unmatched code such as 3 throws IllegalArgumentException,
     * which handleCommand turns into an error reply.
     */
    static LogCommand fromNativeCode(int nativeCode) {
        for (LogCommand value : values()) {
            if (value.code == nativeCode) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unknown log command");
    }
}
