package enrollment.migration;

import enrollment.screen.PasswordValidator;

/**
 * Accepts what EnrollmentUrlParser can parse: a deployment server's host, address or https URL.
 */
final class EnrollmentRuleValidator implements PasswordValidator {
    @Override
    public boolean isValid(String value) {
        return value != null && new EnrollmentUrlParser().parse(value) != null;
    }
}
