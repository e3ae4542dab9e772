package enrollment.screen;

/**
 * Checks a value typed on an enrolment screen (an enrollment id, a rule or PIN) against its format.
 */
public interface PasswordValidator {
    boolean isValid(String value);
}
