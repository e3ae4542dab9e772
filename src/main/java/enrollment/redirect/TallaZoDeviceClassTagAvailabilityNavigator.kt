/*
 * Resolves an enrollment tag by asking DSE group discovery about the Android enrollment path. On
 * success it redirects to the discovered URL and rule tag; any other status goes to the
 * unsupported screen. It then returns the discovery status code.
 */
package enrollment.redirect

import app.enrollment.discovery.EnrollmentDseDiscovery
import app.enrollment.discovery.GroupDiscoveryProcessor
import com.google.inject.Inject
import enrollment11.EnrollmentResult
import enrollment.screen.EnrollmentResultProvider
import enrollment.screen.NavigationErrorClassifier
import enrollment.screen.ScreenManager
import java.util.concurrent.CancellationException

class TallaZoDeviceClassTagAvailabilityNavigator @Inject constructor(
        private val enrollmentScreenManager: ScreenManager,
        private val newEnrollmentMcSetupIniProcessor: EnrollmentDseDiscovery
) : EnrollmentResultProvider {

    override suspend fun resolveResult(tag: String): EnrollmentResult {
        try {
            val result: GroupDiscoveryProcessor.DiscoveryResult? = newEnrollmentMcSetupIniProcessor.discoverDseGroups(tag, "/mc/enrollments/android")?.also {
                if (it.statusCode == EnrollmentResult.SUCCESS) {
                    enrollmentScreenManager.redirectWithRuleTag(it.url, it.ruleTag)
                } else {
                    enrollmentScreenManager.redirectUnsupported()
                }
            }

            // A null discovery result throws here. The catch below then turns it into a classified
            // error result, the same way as any other failure.
            return result?.statusCode
                    ?: throw IllegalArgumentException("Dse Group Discovery Processor result is null")

        } catch (t: Throwable) {
            // Cancellation is rethrown so the coroutine stops, instead of being reported as a
            // navigation failure.
            if (t is CancellationException) throw t
            return NavigationErrorClassifier().classifyError(t, enrollmentScreenManager)
        }
    }
}
