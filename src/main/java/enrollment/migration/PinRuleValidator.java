package enrollment.migration;

import enrollment.screen.PasswordValidator;

/**
 * Accepts what PinUrlRuleParser can parse: an enrolment link with a PIN.
 */
final class PinRuleValidator implements PasswordValidator {
    @Override
    public boolean isValid(String value) {
        return value != null && new PinUrlRuleParser().parse(value) != null;
    }
}
