/*
 * Requests a device attestation and stores the outcome in AttestationSettings. The controller
 * methods read the saved nonce and API key, then call obtain(). obtain() picks either the Play
 * Integrity token path or the SafetyNet path, based on the isServerSupportsPlayIntegrity flag. It
 * turns the response, or any non-cancellation failure, into an AttestationResult and can store it
 * serialized. getState() reads that stored result and then clears it.
 */
package app.attestation4

import android.util.Base64
import account.BteAccountInfoStorage
import app.attestation.AttestationResult
import app.attestation5.AttestationSettings
import app.attestation6.AttestationApi
import app.catalog.provider.CatalogSource
import app.enrollment.EnrollmentController
import app.setup.VersionException
import app.util2.DigestUtils
import app.util2.HashAlgorithm
import app.util2.StringUtils
import com.google.inject.Inject
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class AfwAttestationRepository @Inject constructor(
    private val bteAccountStorage: BteAccountInfoStorage,
    private val networkManager: AttestationApi,
    private val storageManager: AttestationSettings,
    private val dispatcherProvider: CatalogSource
) : EnrollmentController {
    companion object {
        private val logger: Logger = LoggerFactory.getLogger(AfwAttestationRepository::class.java)
        /**
         * Used as the timeout value meaning "wait without a limit".
         */
        private const val ZERO_VALUE = 0
    }

    /**
     * timeout is in seconds, and zero disables it. When store is true, the result is saved for
     * getState().
     */
    private suspend fun obtain(
        nonce: String, apiKey: String?, timeout: Int, extraData: String?, store: Boolean
    ): AttestationResult {
        val result = try {
            val response = if (timeout == ZERO_VALUE) {
                requestAttestation(nonce, apiKey, extraData)
            } else {
                // For example, a timeout of 5 gives 5000 ms. If that time runs out, the null is
                // turned into a TimeoutException, which the general catch below maps into a
                // result.
                withTimeoutOrNull(TimeUnit.SECONDS.toMillis(timeout.toLong())) {
                    requestAttestation(nonce, apiKey, extraData)
                } ?: throw TimeoutException()
            }

            AttestationErrorMapper.fromAttestationStatement(response)
        } catch (e: CancellationException) {
            logger.debug("Coroutine was cancelled", e)
            throw e
        } catch (e: Throwable) {
            // Every other failure, including a timeout, becomes a result, so obtain() throws only
            // on cancellation.
            AttestationErrorMapper.fromThrowable(e)
        }

        if (store) {
            storageManager.setSafetyNetResponse(AttestationCodec.serialize(result))
        }

        return result
    }

    private suspend fun requestAttestation(nonce: String, apiKey: String?, extraData: String?): String {
        // When this flag is set, apiKey is not used, and only the nonce (possibly combined with
        // the extra data) is sent.
        if (storageManager.isServerSupportsPlayIntegrity) {
            val hash = hashNonce(extraData)

            // With extra data, the nonce is combined with the hash of that data
            val computedNonce = if (extraData != null) {
                // For example, nonce "n" with extra data becomes "n:" plus a 64-character hex
                // hash, which is then Base64-encoded. If hashing failed, the text "null" appears
                // in place of the hash.
                val combinedData = "$nonce:$hash"
                Base64.encodeToString(combinedData.toByteArray(Charsets.UTF_8), Base64.URL_SAFE) ?: nonce
            } else {
                nonce
            }

            logger.error("[BTE] Received nonce: {}, Hash: {}, Computed nonce: {}", nonce, hash, computedNonce)
            return networkManager.requestIntegrityToken2(computedNonce)
        }

        return networkManager.requestSafetyNetAttestation(nonce, apiKey)
    }

    override fun connect() {
        // Drops any stored result, so a following getState() cannot return an earlier attestation.
        storageManager.clearSafetyNetResponse()
    }

    override fun disconnect() {
        // Removes the nonce seed, so isConnected() reports false afterwards.
        storageManager.clearNonceSeed()
    }

    override fun isConnected() = storageManager.hasNonceSeed()

    override fun setAutoRetry(enabled: Boolean) {
        // Toggles the flag that makes requestAttestation use the Play Integrity path. isReady()
        // reads the same flag.
        storageManager.isServerSupportsPlayIntegrity = enabled
    }

    override fun isReady() = storageManager.isServerSupportsPlayIntegrity

    override fun getState(): AttestationResult {
        val safetyNetStorage = storageManager.safetyNetResponse
        logger.debug("SafetyNet result from storage " + safetyNetStorage)

        val result = AttestationCodec.parse(safetyNetStorage)
        // Clearing after the read makes each stored result available only once.
        storageManager.clearSafetyNetResponse()

        return result
    }

    override suspend fun fetchState(): AttestationResult {
        return withContext(dispatcherProvider.unavailableCatalog()) {
            val nonce = storageManager.nonceSeed

            // The result is returned directly and not stored, so the value getState() will return
            // stays unchanged.
            obtain(nonce, storageManager.apiKey, ZERO_VALUE, null, false)
        }
    }

    override suspend fun requestPin(timeout: Int) {
        val nonce = storageManager.nonceSeed
        // The result is stored but not returned, and callers read it through getState().
        obtain(nonce, storageManager.apiKey, timeout, null, true)
    }

    override suspend fun loadConfig() {
        requestPin(ZERO_VALUE)
    }

    override suspend fun enroll(nonce: String, apiKey: String): AttestationResult {
        // Both values are saved before the request, so that fetchState() and requestPin() can
        // reuse them later.
        storageManager.apiKey = apiKey
        storageManager.nonceSeed = nonce

        // Extra data is sent only for an authenticated account. Null keeps the plain nonce.
        val extraData = if (bteAccountStorage.isUserAuthenticated) {
            "${bteAccountStorage.userId}:${bteAccountStorage.email}:${bteAccountStorage.deviceId}"
        } else null

        return withContext(dispatcherProvider.unavailableCatalog()) {
            obtain(nonce, apiKey, ZERO_VALUE, extraData, true)
        }
    }

    /**
     * Returns the lowercase hex SHA-256 digest (64 characters). It returns null for null input, or
     * when hashing throws VersionException.
     */
    fun hashNonce(value: String?): String? {
        return try {
            value?.toByteArray(Charsets.UTF_8)?.let {
                StringUtils.toHexString(DigestUtils.digestBytes(it, HashAlgorithm.SHA_256))?.lowercase()
            }
        } catch (e: VersionException) {
            logger.error("[BTE] Failed to hash, e")
            null
        }
    }
}
