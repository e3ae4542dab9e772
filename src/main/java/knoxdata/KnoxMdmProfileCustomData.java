package knoxdata;

import org.json.JSONException;
import org.json.JSONObject;

import parsing.DataParseException;

/**
 * The custom data of the Knox Mobile Enrollment profile that Knox hands the agent as the launch's app payload: a JSON
 * object whose "EnrollmentInfo" member carries the agent's enrolment information (an object, or its JSON text).
 */
public final class KnoxMdmProfileCustomData {
    private final String enrollmentInfo;

    private KnoxMdmProfileCustomData(String enrollmentInfo) {
        this.enrollmentInfo = enrollmentInfo;
    }

    public static KnoxMdmProfileCustomData parse(String customData) throws DataParseException {
        try {
            Object info = new JSONObject(customData).opt("EnrollmentInfo");
            return new KnoxMdmProfileCustomData(info == null || info == JSONObject.NULL ? null : info.toString());
        } catch (JSONException e) {
            throw new DataParseException("Knox profile custom data is not a JSON object", e);
        }
    }

    /** The enrolment information's JSON text; null when the custom data names none. */
    public String getEnrollmentInfo() {
        return enrollmentInfo;
    }
}
