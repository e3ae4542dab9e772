/*
 * Validates an entered code, parses a URL and an enabled flag out of it, asks the API availability
 * processor about that URL and moves the screen to match the outcome. resolveResult uppercases the
 * code only for the validator, while the parser gets the string as entered. An invalid code
 * redirects to the unsupported screen and returns ENROLLMENT_RULE_INVALID. Any other failure
 * except cancellation goes to NavigationErrorClassifier together with the screen manager.
 */
package enrollment.migration

import app.enrollment.discovery.ApiAvailabilityProcessor
import com.google.inject.Inject
import enrollment11.EnrollmentResult
import enrollment.screen.EnrollmentResultProvider
import enrollment.screen.NavigationErrorClassifier
import enrollment.screen.PasswordValidator
import enrollment.screen.ScreenManager
import java.net.URL
import java.util.Locale
import java.util.concurrent.CancellationException

internal class TallaZoHostUrlAvailabilityNavigator @Inject constructor(
    private val apiAvailabilityProcessor: ApiAvailabilityProcessor,
    private val screenRedirector: ScreenManager,
) : EnrollmentResultProvider {
    private val ruleValidator: PasswordValidator = EnrollmentRuleValidator()
    override suspend fun resolveResult(codeWithUrl: String): EnrollmentResult {
        try {
            // Locale.ROOT keeps the uppercase result independent of the device locale.
            val enteredRule = codeWithUrl.uppercase(Locale.ROOT)
            if (!ruleValidator.isValid(enteredRule)) {
                screenRedirector.redirectUnsupported()
                return EnrollmentResult.ENROLLMENT_RULE_INVALID
            }
            return resolveAndCheckUrl(codeWithUrl)
        } catch (cancellationException: CancellationException) {
            // Cancellation is rethrown so it is not reported as a failure.
            throw cancellationException
        } catch (throwable: Throwable) {
            return NavigationErrorClassifier().classifyError(throwable, screenRedirector)
        }
    }

    private suspend fun resolveAndCheckUrl(rule: String): EnrollmentResult {
        // If parsing yields null, run is skipped and result stays null, so requireNotNull below
        // throws and resolveResult classifies the exception.
        val result = EnrollmentUrlParser().parse(rule)?.run {
            // The flag is set on the processor before the availability check is made.
            apiAvailabilityProcessor.setEnabled(enabled)
            performCheckOfApi(url)
        }
        return requireNotNull(result) { "Enrollment URL with params is null" }
    }

    private suspend fun performCheckOfApi(url: URL): EnrollmentResult {
        val result = apiAvailabilityProcessor.checkApiAvailability(url)
        // Only SUCCESS leads to the URL screen; every other result redirects to unsupported and is
        // still returned unchanged.
        if (result == EnrollmentResult.SUCCESS) {
            screenRedirector.redirectWithUrl(url)
            return result
        }
        screenRedirector.redirectUnsupported()
        return result
    }
}
