/*
 * Builds a signed JWT and posts it to the IDP authentication endpoint, returning the response body
 * and status code. authenticate opens the connection through openAuthenticatedConnection, which
 * loads key material from SsoAuthenticator and has createSignedJwt sign claims taken from
 * SsoStorage, the given Jwt and ConnectionSettings. The token goes in the Authorization header and
 * the public key in the Client-Cert header. Any exception from those steps or from reading the
 * response is logged and turned into a null result.
 */
package idpsso

import app.accounts.ConnectionSettings
import com.google.inject.Inject
import jwt.Jwt
import jwt.JwtSigner
import exceptions.SignatureGenerationException
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL
import java.net.UnknownServiceException
import java.security.PrivateKey
import java.util.Calendar
import java.util.HashMap
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import org.slf4j.LoggerFactory

/** Authenticates against the IDP by posting a signed JWT */
class IdpAuthenticator @Inject constructor(
    private val idpSsoStorage: SsoStorage,
    private val idpSsoHelper: SsoAuthenticator,
    private val connectionSettings: ConnectionSettings
) {
    /**
     * Exactly one of success or error is filled, depending on whether the status was 200;
     * responseCode is always set.
     */
    data class Result(val success: String? = null, val error: String? = null, val responseCode: Int)

    /**
     * Generates a signed JWT and sends a request to the authentication endpoint.
     * @param jwt jwt payload object to authenticate with
     * @return Result(success payload, error payload, response code) or null
     */
    fun authenticate(jwt: Jwt): Result? {
        /**
         * Each caught exception type, whether raised while signing, connecting or reading, is
         * logged and ends in a null return instead of propagating.
         */
        return try {
            val httpsUrlConnection = openAuthenticatedConnection(jwt)
            // when the input stream cannot be opened, the response body is read from the error stream
            val inputStream =
                try {
                    // HttpURLConnection throws IOException here for error statuses, so this
                    // fallback is what lets a non-200 reply body reach the Result.
                    httpsUrlConnection.inputStream
                } catch (e: IOException) {
                    httpsUrlConnection.errorStream
                }
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()
            var inputLine: String? = null
            try {
                // readLine strips line terminators, so multi-line bodies are joined with no
                // separators.
                while (bufferedReader.readLine()?.also { inputLine = it } != null) stringBuilder.append(inputLine)
            } catch (e: IOException) {
                // The connection is dropped before rethrowing; the outer IOException handler then
                // logs it and returns null.
                httpsUrlConnection.disconnect()
                throw e
            } finally {
                bufferedReader.close()
            }
            val responseText = stringBuilder.toString()
            // Only status 200 counts as success; any other code, including other 2xx values, is
            // returned as an error with the body text.
            if (httpsUrlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                Result(success = responseText, responseCode = httpsUrlConnection.responseCode)
            } else {
                LOG.debug("Got error while authenticate {}", responseText)
                Result(error = responseText, responseCode = httpsUrlConnection.responseCode)
            }
        } catch (e: UnknownServiceException) {
            LOG.error("Got UnknownServiceException while authenticate {}", e.message)
            null
        } catch (e: SecurityException) {
            LOG.error("Got SecurityException while authenticate {}", e.message)
            null
        } catch (e: SignatureGenerationException) {
            LOG.error("Got SignatureGenerationException while authenticate {}", e.message)
            null
        } catch (e: ProtocolException) {
            LOG.error("Got ProtocolException while authenticate {}", e.message)
            null
        } catch (e: IllegalStateException) {
            LOG.error("Got IllegalStateException while authenticate {}", e.message)
            null
        } catch (e: NullPointerException) {
            LOG.error("Got NullPointerException while authenticate {}", e.message)
            null
        } catch (e: IllegalArgumentException) {
            LOG.error("Got IllegalArgumentException while authenticate {}", e.message)
            null
        } catch (e: MalformedURLException) {
            LOG.error("Got MalformedURLException while authenticate {}", e.message)
            null
        } catch (e: IOException) {
            LOG.error("Got IOException while authenticate {}", e.message)
            null
        }
    }

    @Throws(
        ProtocolException::class,
        IllegalStateException::class,
        NullPointerException::class,
        IllegalArgumentException::class,
        MalformedURLException::class,
        IOException::class,
        SecurityException::class,
        SignatureGenerationException::class
    )
    private fun openAuthenticatedConnection(jwt: Jwt): HttpsURLConnection {
        // Missing key material becomes an IllegalArgumentException, which authenticate catches and
        // maps to null before any request is made.
        val keyMaterial = idpSsoHelper.loadKeyMaterial() ?: throw IllegalArgumentException("Keys are null")
        val signedJwt = createSignedJwt(jwt, idpSsoStorage, keyMaterial.key)
        // The endpoint comes from storage; the cast requires it to be an HTTPS URL.
        val httpsUrlConnection = URL(idpSsoStorage.authEndpoint).openConnection() as HttpsURLConnection
        httpsUrlConnection.requestMethod = HTTP_METHOD_POST
        httpsUrlConnection.doInput = true
        httpsUrlConnection.doOutput = true
        // The header value is the word Bearer, a space, then the compact signed token.
        httpsUrlConnection.setRequestProperty(AUTHORIZATION_HEADER, "$BEARER_PREFIX $signedJwt")
        // The public key from the same key material that signs the token is sent alongside it.
        httpsUrlConnection.setRequestProperty(CLIENT_CERT_HEADER, keyMaterial.publicKey)
        return httpsUrlConnection
    }

    @Throws(IllegalArgumentException::class, SignatureGenerationException::class)
    private fun createSignedJwt(jwt: Jwt, storage: SsoStorage, key: PrivateKey?): String {
        // The validity window spans one minute before to one minute after now: at 12:00, nbf and
        // iat are 11:59 and exp is 12:01.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.MINUTE, -1)
        // Calendar.getTime returns a new Date, so the later add does not change issuedAt.
        val issuedAt = calendar.time
        calendar.add(Calendar.MINUTE, 2)
        val expiredAt = calendar.time
        val builder = JwtSigner.Builder()
        builder.withIssuer(storage.idpId)
        builder.withAudience(storage.authEndpointNormalized)
        builder.withHeaders(JWT_HEADER)
        builder.withNotBefore(issuedAt)
        builder.withIssuedAt(issuedAt)
        builder.withExpiresAt(expiredAt)
        // Two random UUID strings are concatenated, giving a 72-character token id.
        builder.withJwtId(UUID.randomUUID().toString() + UUID.randomUUID())
        val sessionIndex = jwt.sessionIndex
        // A missing sessionIndex or nonce aborts signing with IllegalArgumentException, so no
        // request is sent without them.
        if (sessionIndex == null) {
            LOG.debug("Got null session index")
            throw IllegalArgumentException("Session index is null")
        }
        builder.withClaim("sessionIndex", sessionIndex)
        val nonce = jwt.nonce
        if (nonce == null) {
            LOG.debug("Got null nonce")
            throw IllegalArgumentException("Nonce is null")
        }
        builder.withClaim("nonce", nonce)
        // DeviceId is optional: when absent the claim is left out and the token is still signed.
        val deviceId = connectionSettings.deviceId.orNull()
        if (deviceId != null) {
            builder.withClaim("DeviceId", deviceId)
        } else {
            LOG.debug("Got null device id")
        }

        return builder.sign(key)
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(IdpAuthenticator::class.java)
        private const val VERSION = 1
        private const val AUTHORIZATION_HEADER = "Authorization"
        private const val CLIENT_CERT_HEADER = "Client-Cert"
        private const val HTTP_METHOD_POST = "POST"
        private const val BEARER_PREFIX = "Bearer"
        /**
         * Fixed header map declaring RS256 and JWT, applied to every token via withHeaders.
         */
        private val JWT_HEADER =
            HashMap<String, String>(2).apply {
                put("alg", "RS256")
                put("typ", "JWT")
            }
    }
}
