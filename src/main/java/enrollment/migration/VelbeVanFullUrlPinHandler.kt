/*
 * Handles one step in a migration chain. Rule data whose upper-cased form passes the PIN rule
 * validator is parsed into a URL and an enrollment PIN and migrated through the flow processor,
 * and anything else is delegated to the fallback handler. Failures other than cancellation,
 * including those thrown by the fallback, are logged and reported as GENERAL_ERROR.
 */
package enrollment.migration

import enrollment.model.EnrollmentModel
import enrollment.screen.PasswordValidator
import velbevan.FallbackBinding
import velbevan.MigrationResult
import velbevan.MigrationResultSource
import velbevan.VelbeVanFlowProcessor
import java.net.URL
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import org.slf4j.LoggerFactory

internal class VelbeVanFullUrlPinHandler @Inject constructor(
    @FallbackBinding private val nextHandler: MigrationResultSource,
    private val migrationFlowProcessor: VelbeVanFlowProcessor
) : MigrationResultSource {
    private val ruleChecker: PasswordValidator = PinRuleValidator()

    // Full URL pins are migrated here; anything else goes to the next handler.
    override suspend fun fetchResult(ruleData: String): MigrationResult = try {
        // Validation runs on the upper-cased copy, but parsing later uses the original ruleData,
        // so the URL and PIN keep their case.
        val upperCaseRule = ruleData.uppercase(Locale.ROOT)
        if (ruleChecker.isValid(upperCaseRule)) {
            migrateFromRulePair(ruleData)
        } else {
            nextHandler.fetchResult(ruleData)
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        LOGGER.error("Failed to migrate:", e)
        MigrationResult.GENERAL_ERROR
    }

    private suspend fun migrateFromRulePair(
        ruleData: String
    ): MigrationResult {
        // A null parse result throws here, and fetchResult catches it and returns GENERAL_ERROR.
        val urlRuleIdPair = PinUrlRuleParser().parse(ruleData) ?: run {
            val message = "URL Rule ID pair is null"
            throw IllegalArgumentException(message)
        }
        return migrateWithPin(
            urlRuleIdPair.url,
            urlRuleIdPair.enrollmentPin
        )
    }

    private suspend fun migrateWithPin(url: URL, pin: String): MigrationResult {
        return EnrollmentModel.builder()
            .setUrl(url)
            .setEnrollmentPin(pin)
            .let { migrationFlowProcessor.process(it) }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(VelbeVanFullUrlPinHandler::class.java)
    }
}
