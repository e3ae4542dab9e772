/*
 * Validates a migration code, parses a URL from it and returns the API availability result for
 * that URL, without any screen navigation. The validator sees an uppercased copy and the parser
 * gets the code as entered. An invalid code gives ERROR. A null parse throws inside the try, so it
 * is logged and also ends as ERROR. Failures other than cancellation are logged and mapped by
 * their type.
 */
package enrollment.migration

import app.enrollment.discovery.ApiAvailabilityProcessor
import enrollment11.EnrollmentResult
import enrollment.screen.PasswordValidator
import app.http.HttpClientException
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.net.ssl.SSLHandshakeException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import velbevan.EnrollmentResultSource

internal class VelbeVanFullUrlAvailabilityChecker @Inject constructor(
    private val apiAvailabilityProcessor: ApiAvailabilityProcessor,
) : EnrollmentResultSource {
    companion object {
        private val logger: Logger = LoggerFactory.getLogger(VelbeVanFullUrlAvailabilityChecker::class.java)
    }

    private val ruleValidator: PasswordValidator = MigrationRuleValidator()

    override suspend fun fetchResult(codeWithUrl: String): EnrollmentResult {
        try {
            // Locale.ROOT keeps the validation independent of the device locale.
            val enteredRule = codeWithUrl.uppercase(Locale.ROOT)
            if (!ruleValidator.isValid(enteredRule)) {
                return EnrollmentResult.ERROR
            }
            return resolveAndCheck(codeWithUrl)
        } catch (cancellationException: CancellationException) {
            // Cancellation is rethrown so it is not reported as a failure.
            throw cancellationException
        } catch (throwable: Throwable) {
            logger.info("Migration failed because of the exception", throwable)
            // An SSLHandshakeException counts whether it is thrown directly or is the immediate
            // cause of an HttpClientException; one nested deeper, or any other exception, gives
            // ERROR.
            return if (throwable is SSLHandshakeException
                || (throwable is HttpClientException && throwable.cause is SSLHandshakeException)
            ) {
                EnrollmentResult.SSL_CONNECTION_ERROR
            } else {
                EnrollmentResult.ERROR
            }
        }
    }

    private suspend fun resolveAndCheck(codeWithUrl: String): EnrollmentResult {
        val urlRulePair = UrlRuleParser().parse(codeWithUrl)
        return checkUrlRule(urlRulePair)
    }

    private suspend fun checkUrlRule(urlRulePair: UrlRuleParser.UrlRuleIdPair?): EnrollmentResult =
        if (urlRulePair != null) {
            // The processor's result is returned unchanged, whether or not it is SUCCESS.
            apiAvailabilityProcessor.checkApiAvailability(urlRulePair.url)
        } else {
            // This is caught in fetchResult and reported as ERROR after logging.
            throw IllegalArgumentException("URL Rule ID pair is null")
        }
}
