package snap.enrollment;

/**
 * The Snap agent's enrolment as the agent stores it (SnapEnrollmentStatusStorage): not known yet
 * (DEFAULT), enrolled, or failed. The value is what the settings store keeps; an unknown value
 * reads as DEFAULT.
 */
public enum SnapEnrollmentStatus {
    DEFAULT(0),
    ENROLLED(1),
    ENROLLMENT_FAILED(2);

    private final int value;

    SnapEnrollmentStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SnapEnrollmentStatus fromValue(int value) {
        for (SnapEnrollmentStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return DEFAULT;
    }
}
