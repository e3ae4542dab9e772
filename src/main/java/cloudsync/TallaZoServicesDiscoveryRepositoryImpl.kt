/*
 * Fetches an enrollment target from a remote info client, either by service id or by payload,
 * after switching TLS on in the local discovery configurator. Each response must carry a server
 * certificate, a rule tag and a site name before it is applied locally and parsed. fetchRecord
 * applies it with the flag false and saveRecord with true. Network failures go through
 * wrapException, while coroutine cancellation passes through unchanged.
 */
package cloudsync

import app.discovery.DiscoveryConfigurator
import app.discovery.model.DiscoveryResponse
import app.download.HttpException
import app.download.HttpStatusException
import app.error.ConfigurationException
import app.errors.CauseException
import app.errors.MessageException
import app.errors.StateException
import app.errors2.DeploymentServiceParser
import app.http.HttpClientException
import app.remote.RemoteInfoClient
import enrollment11.EnrollmentTarget
import java.util.concurrent.CancellationException
import javax.inject.Inject
import org.slf4j.LoggerFactory

internal class TallaZoServicesDiscoveryRepositoryImpl @Inject constructor(
    private val networkManager: RemoteInfoClient,
    private val localManager: DiscoveryConfigurator
) : RecordRepository {
    fun enableLocalDiscovery(): Unit =
        localManager.setTlsEnabled(true)

    override suspend fun fetchRecord(serviceId: String): EnrollmentTarget {
        enableLocalDiscovery()

        return try {
            networkManager.fetchInfo(serviceId)
        } catch (throwable: Throwable) {
            // Cancellation is rethrown as is, so the coroutine's cancellation is never turned into
            // a CauseException.
            if (throwable is CancellationException) throw throwable
            throw wrapException(throwable)
        }.let { mapResponse(false, it) }
    }

    override suspend fun saveRecord(payload: String): EnrollmentTarget {
        enableLocalDiscovery()

        return try {
            networkManager.fetchDetails(payload)
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) throw throwable
            throw wrapException(throwable)
        }.let { mapResponse(true, it) }
    }

    @Throws(MessageException::class)
    private fun mapResponse(
        tlsEnabled: Boolean,
        response: DiscoveryResponse
    ): EnrollmentTarget {
        // The checks run in this order, so a response missing several fields reports only the
        // first missing one. Nothing is applied locally until all three pass.
        if (response.serverCertificate.isNullOrEmpty()) {
            throw MessageException("ServerCertificate is null!")
        }
        if (response.ruleTag.isNullOrEmpty()) {
            throw MessageException("RuleTag is null!")
        }
        if (response.siteName.isNullOrEmpty()) {
            throw MessageException("SiteName is null!")
        }
        // The response is stored locally before parsing, so a later parse failure still leaves it
        // applied.
        localManager.applyDiscoveryResponse(response, tlsEnabled)
        LOGGER.debug("Discovery response {}", response)

        return DeploymentServiceParser().parseDeployment(response)
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(
            TallaZoServicesDiscoveryRepositoryImpl::class.java
        )

        // HTTP 400 maps to a state error; network failures are wrapped as configuration errors.
        private fun wrapException(throwable: Throwable): Throwable {
            // A 400 status returns a bare StateException without wrapping. Any other status, such
            // as 404, falls through to the CauseException path.
            if (throwable is HttpStatusException && throwable.httpStatusCode == 400) {
                return StateException()
            }
            return CauseException(
                if (throwable is HttpException || throwable is HttpClientException) {
                    // The underlying cause is used when present, falling back to the HTTP
                    // exception itself.
                    ConfigurationException(throwable.cause ?: throwable)
                } else {
                    throwable
                }
            )
        }
    }
}
