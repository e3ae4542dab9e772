package enrollment.migration

import app.enrollment.discovery.ApiAvailabilityProcessor
import com.google.inject.Inject
import enrollment.screen.EnrollmentResultProvider
import enrollment.screen.NavigationErrorClassifier
import enrollment.screen.ScreenManager
import enrollment11.EnrollmentResult
import java.util.concurrent.CancellationException

/**
 * An enrolment URL with a rule id (UrlRuleParser) or a PIN (PinUrlRuleParser): the server's
 * restful API is checked and, when it answers, the restful enrolment screen opens with the rule;
 * anything else goes on to the next navigator.
 */
class UrlRuleNavigator @Inject constructor(
    @UrlBindingAnnotation private val nextNavigator: EnrollmentResultProvider,
    private val apiAvailabilityProcessor: ApiAvailabilityProcessor,
    private val screenManager: ScreenManager,
) : EnrollmentResultProvider {

    override suspend fun resolveResult(input: String): EnrollmentResult {
        try {
            val rule = UrlRuleParser().parse(input)
            if (rule != null) {
                apiAvailabilityProcessor.setEnabled(rule.ccEnabled)
                return redirectIfAvailable(rule.url) { screenManager.redirectWithRuleId(rule.url, rule.enrollmentId) }
            }
            val pin = PinUrlRuleParser().parse(input)
            if (pin != null) {
                apiAvailabilityProcessor.setEnabled(pin.ccEnabled)
                return redirectIfAvailable(pin.url) { screenManager.redirectWithPin(pin.url, pin.enrollmentPin) }
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            return NavigationErrorClassifier().classifyError(e, screenManager)
        }
        return nextNavigator.resolveResult(input)
    }

    private suspend fun redirectIfAvailable(url: java.net.URL, redirect: () -> Unit): EnrollmentResult {
        val result = apiAvailabilityProcessor.checkApiAvailability(url)
        if (result == EnrollmentResult.SUCCESS) {
            redirect()
        } else {
            screenManager.redirectUnsupported()
        }
        return result
    }
}
