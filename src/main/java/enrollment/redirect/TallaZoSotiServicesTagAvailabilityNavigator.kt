/*
 * Handles tags that the tag matcher accepts through a two-stage lookup, and hands every other tag
 * unchanged to the next provider bound with ServerBindingAnnotation. For a matching tag, the
 * upper-cased tag goes first to deployment server discovery. Only a SUCCESS status moves on to DSE
 * group processing of the returned discovery model for the Android enrollment path. That second
 * result chooses between redirecting to its URL and rule tag or to the unsupported screen, and its
 * status code is returned.
 */
package enrollment.redirect

import app.enrollment.discovery.GroupDiscoveryProcessor
import app.enrollment.discovery.TallaZoSotiServicesDiscoveryProcessor
import com.google.inject.Inject
import enrollment11.EnrollmentResult
import enrollment.migration.ServerBindingAnnotation
import enrollment.screen.EnrollmentResultProvider
import enrollment.screen.NavigationErrorClassifier
import enrollment.screen.PasswordValidator
import enrollment.screen.ScreenManager
import java.util.Locale
import java.util.concurrent.CancellationException

class TallaZoSotiServicesTagAvailabilityNavigator @Inject constructor(
        @ServerBindingAnnotation private val nextNavigator: EnrollmentResultProvider,
        private val screenManager: ScreenManager,
        private val dseGroupDiscoveryProcessor: GroupDiscoveryProcessor,
        private val sotiServicesDiscoveryProcessor: TallaZoSotiServicesDiscoveryProcessor
) : EnrollmentResultProvider {

    override suspend fun resolveResult(tag: String): EnrollmentResult =
            if (tagMatcher.isValid(tag)) {
                tryToDetectValidDeploymentServerAndRedirect(tag)
            } else {
                nextNavigator.resolveResult(tag)
            }

    private suspend fun tryToDetectValidDeploymentServerAndRedirect(tag: String): EnrollmentResult {
        // Server discovery gets the tag upper-cased with the root locale.
        val uCaseTag = tag.uppercase(Locale.ROOT)
        try {
            val result: GroupDiscoveryProcessor.DiscoveryResult? = sotiServicesDiscoveryProcessor
                    .discoverDeploymentServer(uCaseTag)
                    .let {
                        return@let if (it.statusCode == EnrollmentResult.SUCCESS) {
                            dseGroupDiscoveryProcessor.processAndCheck(it.discoveryModel, "/mc/enrollments/android")
                        } else {
                            // This is a non-local return: a failed deployment server lookup
                            // returns its status straight from the method, skipping group
                            // processing and any redirect.
                            return it.statusCode
                        }
                    }

            // A null result from processAndCheck throws below. The catch then converts it through
            // NavigationErrorClassifier like any other failure.
            return result?.also {
                if (it.statusCode == EnrollmentResult.SUCCESS) {
                    screenManager.redirectWithRuleTag(it.url, it.ruleTag)
                } else {
                    screenManager.redirectUnsupported()
                }
            }?.statusCode ?: throw IllegalArgumentException("Discovery result is null")

        } catch (t: Throwable) {
            // Cancellation is rethrown so the coroutine stops rather than being classified as a
            // navigation error.
            if (t is CancellationException) throw t
            return NavigationErrorClassifier().classifyError(t, screenManager)
        }
    }

    /**
     * This property is initialized during construction, so it is ready before resolveResult reads
     * it, even though it is declared after it.
     */
    private val tagMatcher: PasswordValidator = PasswordPolicyValidator()
}
