/*
 * For one target, builds an https URL from each host plus the path and checks them in host order
 * through ApiAvailabilityProcessor, stopping after the first SUCCESS. The collected results are
 * keyed by status in an EnumMap, and pickBest returns one of them by a fixed status priority.
 */
package app.enrollment.discovery

import com.google.common.collect.Maps
import com.google.inject.Inject
import enrollment11.EnrollmentResult
import enrollment11.EnrollmentResult.ENROLLMENT_RULE_INVALID
import enrollment11.EnrollmentResult.ENROLLMENT_SERVICE_NOT_FOUND
import enrollment11.EnrollmentResult.ERROR
import enrollment11.EnrollmentResult.SSL_CONNECTION_ERROR
import enrollment11.EnrollmentResult.SUCCESS
import enrollment11.EnrollmentTarget
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.transformWhile
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.net.URL

class GroupDiscoveryProcessor @Inject constructor(
    private val processor: ApiAvailabilityProcessor
) {

    private suspend fun performCheckOfApi(url: URL, ruleTagName: String): DiscoveryResult {
        val statusCode = processor.checkApiAvailability(url)
        return DiscoveryResult(url, ruleTagName, statusCode)
    }

    suspend fun processAndCheck(target: EnrollmentTarget, path: String): DiscoveryResult {
        // Hosts are checked one at a time. For hosts [a, b, c] where b succeeds, a and b are
        // checked and c never is.
        val results = target.hosts
            .asFlow()
            .map { HTTPS_PREFIX + it + path }
            .map {
                LOGGER.info("Checking {}", it)
                // A URL that fails to parse throws here, outside checkApiAvailability's error
                // mapping, so the exception leaves processAndCheck.
                performCheckOfApi(URL(it), target.name)
            }
            .transformWhile { result ->
                emit(result)
                // Stop checking further services once one succeeds
                !isSuccess(result)
            }
            .toList()
        // Only the last result per status survives: if two hosts both give ERROR, the second
        // host's result is kept.
        val resultMap = Maps.newEnumMap<EnrollmentResult, DiscoveryResult>(EnrollmentResult::class.java)
        for (result in results) {
            resultMap[result.statusCode] = result
        }
        return pickBest(resultMap)
    }

    data class DiscoveryResult(
        val url: URL,
        val ruleTag: String,
        val statusCode: EnrollmentResult
    )

    companion object {
        private const val HTTPS_PREFIX = "https://"
        private val LOGGER: Logger = LoggerFactory.getLogger(GroupDiscoveryProcessor::class.java)

        private fun isSuccess(result: DiscoveryResult): Boolean {
            return result.statusCode == SUCCESS
        }

        private fun pickBest(results: Map<EnrollmentResult, DiscoveryResult>): DiscoveryResult {
            // Picks by status priority: SUCCESS, SSL_CONNECTION_ERROR, ENROLLMENT_RULE_INVALID,
            // ENROLLMENT_SERVICE_NOT_FOUND, ERROR, otherwise any remaining result.
            return when {
                // The map is empty only when target.hosts is empty.
                results.isEmpty() ->
                    throw IllegalArgumentException("Should have at lease one element")
                results.containsKey(SUCCESS) -> results.getValue(SUCCESS)
                results.containsKey(SSL_CONNECTION_ERROR) -> results.getValue(SSL_CONNECTION_ERROR)
                results.containsKey(ENROLLMENT_RULE_INVALID) -> results.getValue(ENROLLMENT_RULE_INVALID)
                results.containsKey(ENROLLMENT_SERVICE_NOT_FOUND) -> {
                    results.getValue(ENROLLMENT_SERVICE_NOT_FOUND)
                }
                // Any status outside the five listed falls to the else branch. For the EnumMap
                // passed by processAndCheck, that branch takes the status declared earliest in
                // EnrollmentResult.
                results.containsKey(ERROR) -> results.getValue(ERROR)
                else -> results.values.first()
            }
        }
    }
}
