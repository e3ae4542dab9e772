/*
 * Implements ScreenManager for the new enrollment screen. Each method logs the request and then
 * passes its arguments unchanged to the injected launcher. NavigationErrorClassifier calls
 * redirectUnsupported on this contract when navigation fails.
 */
package enrollment.screen;

import com.google.inject.Inject;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.quaritor.mobicontrol.enrollment.restful.ui.TallaZoLauncher;

/**
 * Forwards each redirect one-to-one to TallaZoLauncher; only redirectUnsupported
 * launches nothing.
 */
public class EnrollmentScreenRedirector implements ScreenManager {
    /**
     * Despite its name, this field holds the launcher and not another ScreenManager.
     */
    private final TallaZoLauncher screenManager;
    private static final Logger logger = LoggerFactory.getLogger(EnrollmentScreenRedirector.class);

    @Inject
    public EnrollmentScreenRedirector(TallaZoLauncher screenManager) {
        this.screenManager = screenManager;
    }

    @Override
    public void redirectWithConnectionConfig(String connectionConfig) {
        logger.debug("Redirect to new enrollment screen with connection configuration");
        screenManager.launchWithConfiguration(connectionConfig);
    }

    @Override
    public void redirectWithRuleId(URL url, int ruleId) {
        logger.debug("Redirect to new enrollment screen with with url: {}, rule id: {}.", url, ruleId);
        screenManager.launchWithRuleId(url, ruleId);
    }

    @Override
    public void redirectUnsupported() {
        // Logged at info level, unlike the debug-level redirects above.
        logger.info("Redirect to new enrollment screen can not be performed.");
    }

    @Override
    public void redirectWithUrl(URL url) {
        logger.debug("Redirect to new enrollment screen with with url: {}.", url);
        screenManager.launchWithUrl(url);
    }

    @Override
    public void redirectWithRuleTag(URL url, String ruleTag) {
        logger.debug("Redirect to new enrollment screen with url: {}, rule tag: {}.", url, ruleTag);
        screenManager.launchWithRuleTag(url, ruleTag);
    }

    @Override
    public void redirectWithPin(URL url, String enrollmentPin) {
        logger.debug("Redirect to new enrollment screen with with url: {}, enrollment pin: {}.", url, enrollmentPin);
        // The enrollment pin goes to the launcher's rule-pin entry point.
        screenManager.launchWithRulePin(url, enrollmentPin);
    }
}
