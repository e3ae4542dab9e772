/*
 * Turns a user-entered string into a deployment target by uppercasing it and passing it to the
 * repository, then pairs the outcome with a status code. discoverDeploymentServer calls
 * resolveTarget and wraps the target with SUCCESS. On any failure other than cancellation, it
 * returns the DiscoveryResult built by the error mapper.
 */
package app.enrollment.discovery

import cloudsync.RecordRepository
import com.google.common.base.Objects
import enrollment.errors.EnrollmentErrorResultMapper
import enrollment11.EnrollmentResult
import enrollment11.EnrollmentTarget
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject

class TallaZoSotiServicesDiscoveryProcessor @Inject constructor(
  private val sotiServicesDiscoveryRepository: RecordRepository,
) {
  class DiscoveryResult(
    val discoveryModel: EnrollmentTarget,
    val statusCode: EnrollmentResult,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      // The runtime class must match exactly, so a subclass instance never compares equal.
      // discoveryModel uses a null-tolerant comparison, and statusCode uses plain equality.
      if (other != null && DiscoveryResult::class.java == other.javaClass) {
        other as DiscoveryResult
        if (Objects.equal(discoveryModel, other.discoveryModel) && statusCode == other.statusCode) {
          return true
        }
      }
      return false
    }

    override fun hashCode(): Int = Objects.hashCode(discoveryModel, statusCode)
  }

  companion object {
    private const val SUFFIX = "!"
  }

  // An input ending with "!" is looked up without the suffix through the other repository call.
  private suspend fun resolveTarget(input: String): EnrollmentTarget {
    // Uppercasing uses the device's default locale, so the same input can give a different key on
    // another language setting. For example, "abc!" becomes "ABC!" and leads to
    // fetchRecord("ABC"), while "abc" leads to saveRecord("ABC").
    val uppercase = input.uppercase(Locale.getDefault())

    return when {
      uppercase.endsWith(SUFFIX) -> {
        val choppedInput = uppercase.substring(0, uppercase.length - 1)
        sotiServicesDiscoveryRepository.fetchRecord(choppedInput)
      }

      else -> {
        sotiServicesDiscoveryRepository.saveRecord(uppercase)
      }
    }
  }

  suspend fun discoverDeploymentServer(input: String): DiscoveryResult {
    try {
      val deploymentInfo = resolveTarget(input)
      return DiscoveryResult(deploymentInfo, EnrollmentResult.SUCCESS)
    } catch (e: Throwable) {
      // Cancellation is rethrown so the calling coroutine still stops instead of getting an error
      // result.
      if (e is CancellationException) {
        throw e
      }

      return EnrollmentErrorResultMapper().toErrorResult(e)!!
    }
  }
}
