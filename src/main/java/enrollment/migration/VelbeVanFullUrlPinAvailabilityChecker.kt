/*
 * Handles PIN migration codes and hands every other code to nextChecker, which is injected under
 * the FallbackBinding qualifier, so several sources can be chained. For a PIN code it parses a URL
 * and returns the API availability result for it. The delegation happens inside the try, so an
 * exception escaping nextChecker is logged and mapped here the same way as local failures: SSL
 * handshake errors become SSL_CONNECTION_ERROR, the rest become ERROR, and cancellation is
 * rethrown.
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
import velbevan.FallbackBinding

internal class VelbeVanFullUrlPinAvailabilityChecker @Inject constructor(
    @param:FallbackBinding
    private val nextChecker: EnrollmentResultSource,
    private val apiAvailabilityProcessor: ApiAvailabilityProcessor,
) : EnrollmentResultSource {
    companion object {
        private val logger: Logger = LoggerFactory.getLogger(VelbeVanFullUrlPinAvailabilityChecker::class.java)
    }

    private val ruleValidator: PasswordValidator = PinRuleValidator()

    /**
     * Checks API availability for the URL of a PIN migration code.
     * Codes that are not PIN codes are passed on to [nextChecker].
     */
    override suspend fun fetchResult(codeWithUrl: String): EnrollmentResult {
        try {
            // Only this uppercased copy is validated; parsing and delegation receive the code as
            // entered.
            val enteredRule = codeWithUrl.uppercase(Locale.ROOT)
            return if (ruleValidator.isValid(enteredRule)) {
                resolveAndCheck(codeWithUrl)
            } else {
                nextChecker.fetchResult(codeWithUrl)
            }
        } catch (cancellationException: CancellationException) {
            // Cancellation is rethrown so it is not reported as a failure.
            throw cancellationException
        } catch (throwable: Throwable) {
            logger.info("Migration failed because of the exception.", throwable)
            // The SSL case matches a direct SSLHandshakeException or one that is the immediate
            // cause of an HttpClientException.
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
        val pinUrlRulePair = PinUrlRuleParser().parse(codeWithUrl)
        // An unparsable PIN code throws here and ends as ERROR in fetchResult.
        requireNotNull(pinUrlRulePair) { "URL Rule ID pair is null" }
        return checkRule(pinUrlRulePair)
    }

    /**
     * Only the URL of the parsed pair is used for the check.
     */
    private suspend fun checkRule(
        pinUrlRulePair: PinUrlRuleParser.PinUrlRuleIdPair,
    ): EnrollmentResult = apiAvailabilityProcessor.checkApiAvailability(pinUrlRulePair.url)
}
