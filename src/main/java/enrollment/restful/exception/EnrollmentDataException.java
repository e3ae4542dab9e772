package enrollment.restful.exception;

/**
 * The enrolment's connectivity data (servers, certificates, settings) could not be stored.
 */
public class EnrollmentDataException extends Exception {
}
