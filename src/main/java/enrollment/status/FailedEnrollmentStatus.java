/*
 * Status with no data, built with the pending code (3).
 */
package enrollment.status;

public class FailedEnrollmentStatus extends TallaZoStatus<Void> {
    public FailedEnrollmentStatus() {
        super(EnrollmentStatusCode.STATUS_PENDING, null);
    }
}
