package knoxdata;

import org.json.JSONException;
import org.json.JSONObject;

import parsing.DataParseException;

/**
 * The enrolment information in the Knox Mobile Enrollment profile's custom data: a JSON object whose "EnrollmentId" is
 * the enrolment id (or address) that the agent enrols with.
 */
public final class EnrollmentInfo {
    private final String enrollmentId;

    private EnrollmentInfo(String enrollmentId) {
        this.enrollmentId = enrollmentId;
    }

    public static EnrollmentInfo parse(String enrollmentInfo) throws DataParseException {
        try {
            return new EnrollmentInfo(new JSONObject(enrollmentInfo).optString("EnrollmentId", null));
        } catch (JSONException e) {
            throw new DataParseException("Knox enrollment info is not a JSON object", e);
        }
    }

    /** Null when the information names no enrolment id. */
    public String getEnrollmentId() {
        return enrollmentId;
    }
}
