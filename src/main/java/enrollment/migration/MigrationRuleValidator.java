package enrollment.migration;

import enrollment.screen.PasswordValidator;

/**
 * Accepts what UrlRuleParser can parse: a rule-id enrolment link (an https URL of the server with the rule's number).
 */
final class MigrationRuleValidator implements PasswordValidator {
    @Override
    public boolean isValid(String value) {
        return value != null && new UrlRuleParser().parse(value) != null;
    }
}
