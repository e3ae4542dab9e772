/*
 * Probes a URL by downloading from it with the injected ConfigDownloader, giving SUCCESS for a
 * non-empty body, ERROR for an empty one, and a mapped error type for any other thrown exception.
 */
package app.enrollment.discovery

import app.util2.StringUtils
import cloudsync.ConfigDownloader
import com.google.inject.Inject
import enrollment.errors.EnrollmentErrorMapper
import enrollment11.EnrollmentResult
import java.net.URL
import java.util.concurrent.CancellationException

class ApiAvailabilityProcessor @Inject constructor(
    private val repository: ConfigDownloader
) {

    suspend fun checkApiAvailability(url: URL): EnrollmentResult {
        return try {
            val result = repository.download(url)
            if (StringUtils.isEmpty(result)) EnrollmentResult.ERROR else EnrollmentResult.SUCCESS
        } catch (ex: CancellationException) {
            // Cancellation is rethrown so the catch-all below does not turn coroutine cancellation
            // into an enrollment result.
            throw ex
        } catch (ex: Throwable) {
            EnrollmentErrorMapper().toErrorType(ex)!!
        }
    }

    fun setEnabled(enabled: Boolean) {
        repository.setEnabled(enabled)
    }
}
