package enrollment.migration

import enrollment.model.EnrollmentModel
import java.net.URL
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import velbevan.MigrationResult
import velbevan.MigrationResultSource
import velbevan.VelbeVanFlowProcessor

/**
 * Validates the migration code and starts the migration flow
 * with the URL and rule ID parsed from it.
 *
 * @return MigrationResult enum value with the result.
 */
internal class VelbeVanFullUrlHandler @Inject constructor(
    private val migrationFlowProcessor: VelbeVanFlowProcessor,
) : MigrationResultSource {
    private val ruleValidator: MigrationRuleValidator = MigrationRuleValidator()

    override suspend fun fetchResult(codeWithUrl: String): MigrationResult {
        try {
            // The uppercased copy is used only for validation; parsing uses the original string.
            val enteredRule = codeWithUrl.uppercase(Locale.ROOT)
            if (!ruleValidator.isValid(enteredRule)) {
                return MigrationResult.GENERAL_ERROR
            }
            return resolveAndMigrate(codeWithUrl)
        } catch (cancellationException: CancellationException) {
            // Cancellation is rethrown so it is not reported as a failure.
            throw cancellationException
        } catch (throwable: Throwable) {
            // Every other failure, including an unparsable code, becomes GENERAL_ERROR without
            // logging.
            return MigrationResult.GENERAL_ERROR
        }
    }

    private suspend fun resolveAndMigrate(codeWithUrl: String): MigrationResult {
        val urlRulePair = UrlRuleParser().parse(codeWithUrl)
        // A null pair throws IllegalArgumentException, which fetchResult turns into GENERAL_ERROR.
        requireNotNull(urlRulePair) { "URL Rule ID pair is null" }
        return migrateUrl(urlRulePair.url, urlRulePair.enrollmentId)
    }

    private suspend fun migrateUrl(
        enrollmentURL: URL,
        enrollmentRuleID: Int,
    ): MigrationResult {
        // The model carries both the parsed URL and rule ID into the migration flow.
        val model = EnrollmentModel.builder()
            .setUrl(enrollmentURL)
            .setAddDeviceRuleId(enrollmentRuleID)
        return migrationFlowProcessor.process(model)
    }
}
