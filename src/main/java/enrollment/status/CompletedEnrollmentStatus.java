/*
 * Status with the completed code and no data; its data is always null.
 */
package enrollment.status;

public class CompletedEnrollmentStatus extends TallaZoStatus<Void> {
    public CompletedEnrollmentStatus() {
        super(EnrollmentStatusCode.STATUS_COMPLETED, null);
    }
}
