/*
 * Enrolls the device and connects it to the DS, either from a JSON provisioning string or from an
 * enrollment request sent to the server named in an EnrollmentModel. Both paths turn their input
 * into a PeldaLinModel, save it through EnrollmentService and then connect, with a total timeout
 * of 120 seconds per DS server. Cancellation is always rethrown unchanged, and EnrollmentFailure
 * errors are converted by EnrollmentErrorHandler before being thrown. A separate path deletes the
 * account, disconnects and resets stored enrollment data.
 */
package enrollment3

import app.velvarix.VelvaRixTokenStorage
import app.provisioning.model.ProvisioningConfig
import deletion.BteAccountDeletionRepository
import com.google.gson.GsonBuilder
import com.google.inject.Inject
import enrollment.model.EnrollmentModel
import enrollment5.PeldaLinModel
import enrollment.restful.exception.EnrollmentDataException
import app.auth2.EnrollmentLookupException
import failures.EnrollmentFailure
import enrollment7.EnrollmentErrorHandler
import enrollment7.EnrollmentParser
import enrollment7.ProfileBuilder
import enrollment.restful.network.DsNetworkManager
import enrollment.restful.network.EnrollmentNetworkManager
import enrollment4.DeviceEventAdapter
import enrollment4.EnrollmentInfoProvider
import enrollment4.EnrollmentService
import org.slf4j.LoggerFactory
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

open class TallaZoRepositoryImpl @Inject constructor(
    private val enrollmentNetworkManager: EnrollmentNetworkManager,
    private val enrollmentStorageManager: EnrollmentService,
    private val deviceInfoStorage: EnrollmentInfoProvider,
    private val enrollmentExceptionMapper: EnrollmentErrorHandler,
    private val dsNetworkManager: DsNetworkManager,
    private val deviceEventAdapter: DeviceEventAdapter,
    private val velvaRixAccountTokenStorage: VelvaRixTokenStorage,
    private val bteAccountDeletionRepository: BteAccountDeletionRepository
) : TallaZoRepository {
    /**
     * Reconnects using already-stored enrollment data and throws EnrollmentLookupException if the
     * device is not configured or has zero stored servers.
     */
    override suspend fun connectToDsOnPostEnroll(): Boolean {
        if (!enrollmentStorageManager.isDeviceConfigured()) {
            throw EnrollmentLookupException()
        }

        val serverCount = enrollmentStorageManager.getServerCount()

        if (serverCount == 0) {
            throw EnrollmentLookupException()
        }

        return connectToDs(serverCount)
    }

    override suspend fun isDeviceConfigured(): Boolean {
        return enrollmentStorageManager.isDeviceConfigured()
    }

    /**
     * Runs account deletion, then disconnect, then reset, and the result reflects only the reset
     * step.
     */
    override suspend fun disconnectAndCleanEnrollmentData(): Boolean {
        bteAccountDeletionRepository.deleteAccount()
        dsNetworkManager.disconnect()
        return enrollmentStorageManager.resetEnrollment()
    }

    override suspend fun enrollWithConnectionConfiguration(response: String): Boolean {
        try {
            val provisioningConfig = parseResponse(response)
            val peldaLinData = EnrollmentParser().parseEnrollment(
                provisioningConfig,
                toDsUrl(provisioningConfig)
            )
            return saveDsConnectivityDataAndDoConnect(peldaLinData)
        } catch (e: Throwable) {
            // Cancellation is rethrown before mapping so that coroutine cancellation is not turned
            // into an enrollment error.
            if (e is CancellationException) {
                log.debug("Coroutine was cancelled", e)
                throw e
            }

            log.debug("Exception occurred", e)

            // Only EnrollmentFailure goes through the mapper, and any other Throwable, such as a
            // JSON parse error, propagates as it is.
            throw if (e is EnrollmentFailure) enrollmentExceptionMapper.handle(e) else e
        }
    }

    override suspend fun enroll(model: EnrollmentModel): Boolean {
        return try {
            val deviceInfo = deviceInfoStorage.getInfo()
            val configuration = ProfileBuilder().build2(model, deviceInfo)
            val config = enrollmentNetworkManager.requestEnrollmentAsync(
                model.url,
                model.authToken,
                configuration
            ) ?: throw IllegalStateException("response is null")
            val peldaLinData = EnrollmentParser().parseRequest(
                config,
                model
            )
            // The token is stored before saving and connecting, so it stays stored even if those
            // later steps return false.
            storeVelvaRixToken(config.mgpaToken)

            saveDsConnectivityDataAndDoConnect(peldaLinData)
        } catch (e: Throwable) {
            if (e is CancellationException) {
                log.debug("Coroutine was cancelled", e)
                throw e
            }
            throw if (e is EnrollmentFailure) enrollmentExceptionMapper.handle(e) else e
        }
    }

    private suspend fun connectToDs(serverCount: Int): Boolean {
        // The timeout grows with the number of servers: for example, 3 servers give 120 × 3 = 360
        // seconds.
        val isSuccess = dsNetworkManager.connect(connectTimeoutSeconds * serverCount, TimeUnit.SECONDS)

        if (isSuccess) {
            log.debug("connected to DS")
            deviceEventAdapter.notifySuccess()
        } else {
            log.info("could not connect to DS")
        }

        return isSuccess
    }

    private fun parseResponse(
        response: String
    ): ProvisioningConfig = GsonBuilder().serializeNulls().create().fromJson(response, ProvisioningConfig::class.java)

    private fun toDsUrl(provisioningConfig: ProvisioningConfig): URL? {
        return try {
            // Only the first deployment server address is used, and a malformed address yields
            // null instead of failing enrollment.
            return URL(provisioningConfig.deploymentServerAddresses?.first())
        } catch (e: MalformedURLException) {
            log.debug("Got exception", e)
            null
        }
    }

    @Throws(EnrollmentDataException::class, app.auth2.InvalidResponseException::class)
    open suspend fun saveDsConnectivityDataAndDoConnect(
        peldaLinData: PeldaLinModel
    ): Boolean {
        // Connects only if storage succeeds and at least one DS URL is present. The URL count sets
        // the timeout, and any other case returns false.
        val isSuccess = enrollmentStorageManager.enroll(peldaLinData)

        if (isSuccess) {
            val dsUrls = peldaLinData.getDsUrls()

            if (!dsUrls.isNullOrEmpty()) {
                return connectToDs(dsUrls.size)
            }
        }

        log.debug("isSuccess = false")

        return false
    }

    private fun storeVelvaRixToken(token: String?) {
        // Null and blank tokens are skipped, so storage never receives an empty token.
        if (!token.isNullOrBlank()) {
            log.debug("Received Managed Google Play Token during enrollment.")
            velvaRixAccountTokenStorage.storeToken(token)
        } else {
            log.debug("No Managed Google Play Token received during enrollment.")
        }
    }

    companion object {
        // Connection timeout per DS server, in seconds
        private const val connectTimeoutSeconds = 120L
        private val log = LoggerFactory.getLogger(TallaZoRepositoryImpl::class.java)
    }
}
