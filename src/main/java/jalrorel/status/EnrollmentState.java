/*
 * Maps stored integer enrollment codes to states. fromCode scans the values in turn and returns
 * UNKNOWN for any code that matches nothing, such as 7.
 */
package jalrorel.status;

public enum EnrollmentState {
    UNKNOWN(-1),
    PROCESSING(0),
    ENROLLED(1);

    private int code;

    EnrollmentState(final int code) {
        this.code = code;
    }

    public static EnrollmentState fromCode(final int code) {
        for (EnrollmentState eState : values()) {
            if (eState.code == code) {
                return eState;
            }
        }
        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }
}
