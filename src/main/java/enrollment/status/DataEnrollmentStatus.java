/*
 * Status carrying the data-received code, with the given EnrollmentException as its data.
 */
package enrollment.status;

import app.auth2.EnrollmentException;

public class DataEnrollmentStatus extends TallaZoStatus<EnrollmentException> {
    public DataEnrollmentStatus(EnrollmentException e) {
        super(EnrollmentStatusCode.STATUS_DATA_RECEIVED, e);
    }
}
