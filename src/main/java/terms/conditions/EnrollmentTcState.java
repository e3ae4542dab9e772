package terms.conditions;

public enum EnrollmentTcState {

    /**
     * The device is before T&C status known
     */
    BEFORE_TC_STATUS_KNOWN(0),

    /**
     * The device has been rejected at the time of Enrollment
     */
    FIRST_ENROLLMENT_TC_REJECTED(1),

    /**
     * The device has been accepted at the time of Enrollment
     */
    FIRST_ENROLLMENT_TC_ACCEPTED(2),

    /**
     * The device is pending acceptance at the time of enrollment
     */
    FIRST_ENROLLMENT_TC_PENDING(3),

    /**
     * The device has been rejected after Enrollment
     */
    POST_ENROLLMENT_TC_REJECTED(4),

    /**
     * The device has been accepted after Enrollment
     */
    POST_ENROLLMENT_TC_ACCEPTED(5),

    /**
     * The device is pending acceptance after Enrollment
     */
    POST_ENROLLMENT_TC_PENDING(6);

    private final int intValue;

    EnrollmentTcState(final int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return this.intValue;
    }

    public static EnrollmentTcState fromIntOrDefault(final int intValue, final EnrollmentTcState defaultValue) {
        if (intValue > -1 && intValue < values().length) {
            return values()[intValue];
        }
        return defaultValue;
    }
}
