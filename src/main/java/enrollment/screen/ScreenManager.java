/*
 * Redirect contract for the new enrollment screen: one method per way of starting enrollment
 * (connection configuration, URL alone, or URL with a rule id, rule tag or pin) plus
 * redirectUnsupported, which NavigationErrorClassifier calls on failure.
 * EnrollmentScreenRedirector implements it.
 */
package enrollment.screen;

import java.net.URL;

public interface ScreenManager {
    void redirectWithConnectionConfig(String connectionConfig);

    void redirectWithRuleId(URL serverUrl, int ruleId);

    void redirectUnsupported();

    void redirectWithUrl(URL url);

    void redirectWithRuleTag(URL serverUrl, String ruleTag);

    void redirectWithPin(URL serverUrl, String enrollmentPin);
}
