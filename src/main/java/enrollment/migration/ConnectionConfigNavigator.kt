package enrollment.migration

import com.google.gson.JsonParser
import com.google.inject.Inject
import enrollment.screen.EnrollmentResultProvider
import enrollment.screen.NavigationErrorClassifier
import enrollment.screen.ScreenManager
import enrollment11.EnrollmentResult
import java.util.concurrent.CancellationException

/**
 * A connection configuration (the server's JSON enrolment configuration) goes to the restful
 * enrolment screen; anything else goes on to the next navigator.
 */
class ConnectionConfigNavigator @Inject constructor(
    @PinBindingAnnotation private val nextNavigator: EnrollmentResultProvider,
    private val screenManager: ScreenManager,
) : EnrollmentResultProvider {

    override suspend fun resolveResult(input: String): EnrollmentResult {
        if (!isConnectionConfiguration(input)) {
            return nextNavigator.resolveResult(input)
        }
        return try {
            screenManager.redirectWithConnectionConfig(input)
            EnrollmentResult.SUCCESS
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            NavigationErrorClassifier().classifyError(e, screenManager)
        }
    }

    private fun isConnectionConfiguration(input: String): Boolean =
        input.trimStart().startsWith("{") && runCatching { JsonParser.parseString(input).isJsonObject }.getOrDefault(false)
}
