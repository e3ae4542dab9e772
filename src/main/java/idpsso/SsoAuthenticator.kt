package idpsso

import app.util2.Password
import certificate.CertificateMetadata
import certificate.CertificateRepository2
import certificate.CertificateStore2
import certificate.CertificateType
import certificate.CertificateUtils
import com.google.gson.Gson
import com.google.inject.Inject
import exceptions.JwtException
import jwt.Jti
import jwt.JtiStore
import jwt.Jwt
import jwt.JwtVerifier
import net.quaritor.mobicontrol.appcontrol.ForegroundComponent
import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.security.PrivateKey
import java.util.Calendar
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import org.slf4j.LoggerFactory

/**
 * Validates requirements for allowing an SSO.
 */
class SsoAuthenticator @Inject constructor(
    private val idpSsoStorage: SsoStorage,
    private val idpPublicKeyRetriever: IdpPublicKeyFetcher,
    private val certificateDataStorage: CertificateStore2,
    private val certificateMetadataStorage: CertificateRepository2,
    private val userCertificateSettingsReader: UserCertificateProvider,
    private val foregroundComponent: ForegroundComponent
) {

    /**
     * Returns whatever JtiStore.add reports; the change stays in memory until storeJtiIfNew writes
     * the store back to the preferences.
     */
    private fun storeJti(jtiStore: JtiStore, jti: String, exp: Long): Boolean {
        return jtiStore.add(Jti(jti, exp))
    }

    /**
     * Builds a fresh store from the shared SSO preferences on every call, so each check sees the
     * state last written by storeJtiIfNew.
     */
    private fun createJtiStore(): JtiStore {
        return JtiStore.FACTORY.load(idpSsoStorage.prefs)
    }

    /**
     * Pairs the configured certificate settings with the stored metadata found for them; null when
     * no stored certificate matches.
     */
    private fun loadUserCertificate(): Certificate? {
        val certificateSettings = userCertificateSettingsReader.createUserCertificate()
        val metadata = findUserCertificateMetadata(certificateSettings) ?: return null

        return Certificate(certificateSettings, metadata)
    }

    /**
     * Passes the issuer first and the serial number second to the metadata lookup.
     */
    private fun findUserCertificateMetadata(certificateSettings: UserCertificate): CertificateMetadata? {
        return certificateMetadataStorage.getCertificateByAliasAndType(
                certificateSettings.issuer,
                certificateSettings.sn
        )
    }

    /**
     * Repeats the metadata lookup used by findUserCertificateMetadata and returns the stored
     * credentials for that certificate; null when no metadata matches.
     */
    private fun findCertificateProtection(settings: UserCertificate): Password? {

        val certificateMetadata = certificateMetadataStorage.getCertificateByAliasAndType(settings.issuer, settings.sn)
        if (certificateMetadata == null) {
            return null
        }

        return certificateDataStorage.getCredentials(certificateMetadata)
    }

    fun getAllowedPackages(): List<String> {
        return idpSsoStorage.getAllowedApplications()
    }

    /**
     * Loads the PKCS12 bundle of the configured user certificate and returns its private key with
     * the Base64 text of its certificate. It returns null when no metadata matches the settings,
     * when the stored content is not PKCS12, or when the keystore fails to load.
     */
    @OptIn(ExperimentalEncodingApi::class)
    fun loadKeyMaterial(): Keys? {
        val certificate = loadUserCertificate()
        if (certificate == null) {
            return null
        }
        val content = certificateDataStorage.getContent(certificate.userCertificateMetadata)
        // Missing credentials fall back to an empty password, so a PKCS12 file without a password
        // can still be detected and opened.
        val credentials = findCertificateProtection(certificate.certificateSettings) ?: Password.empty()

        val certificateType = CertificateUtils.detectCertificateTypeWithCredentials(content, credentials)
        if (certificateType != CertificateType.PKCS12) {
            return null
        }

        // The detected type's string form names the KeyStore implementation, so this is a PKCS12
        // keystore.
        val keyStore = KeyStore.getInstance(certificateType.asString())
        val certificateBytes = ByteArrayInputStream(content)
        try {
            keyStore.load(certificateBytes, credentials.toCharArray())
        } catch (e: Exception) {
            // The password is wiped on this path before returning null, as it is on the success
            // path below.
            LOG.error("Failed to load certificated to keystore", e)
            credentials.wipe()
            return null
        }
        // Only the first alias is used, and the same password opens both the store and the key.
        val alias = keyStore.aliases().nextElement()
        val privateKey = keyStore.getKey(alias, credentials.toCharArray()) as PrivateKey
        val codec = Base64.Default.withPadding(Base64.PaddingOption.PRESENT)
        // The Base64 text holds the DER encoding of the whole certificate, with padding kept.
        val encodedPublicKeyBytes = codec.encodeToByteArray(keyStore.getCertificate(alias).encoded)
        val encodedPublicKey = String(encodedPublicKeyBytes, StandardCharsets.UTF_8)

        val keyMaterial = Keys(privateKey, encodedPublicKey)
        credentials.wipe()

        return keyMaterial
    }


    /**
     * An empty allow-list permits any foreground app. Otherwise the foreground package must
     * exactly match an entry: with the list ["com.a"], "com.a" passes and "com.a.b" fails. Lacking
     * permission to read the foreground activity, or finding no activity, denies the request.
     */
    fun isForegroundAppAllowed(): Boolean {
        val allowedPackages = idpSsoStorage.getAllowedApplications()
        if (allowedPackages.isEmpty()) {
            LOG.debug("Allowed packages list is empty")
            return true
        }
        if (!foregroundComponent.canGetForegroundActivities()) {
            LOG.debug("Permission is not allowed for retrieving foreground activity, unable to perform SSO")
            return false
        }
        val foregroundActivityName = foregroundComponent.getForegroundActivity()
        val foregroundPackage = foregroundActivityName?.getPackageName()
        if (foregroundPackage == null) {
            LOG.debug("No app found in foreground")
            return false
        }
        val isAllowedApp = allowedPackages.contains(foregroundPackage)
        LOG.debug(
                if (isAllowedApp) "$foregroundPackage is in allowed packages list"
                else "$foregroundPackage is not in allowed packages list"
        )
        return isAllowedApp
    }

    /**
     * A null jti or exp returns false without touching the store. Otherwise expired entries are
     * pruned, the jti is added only if absent, and the whole store is written back as JSON under
     * "JTI", even for a repeated jti, so the pruning is kept. True only for a new jti that add
     * accepted, so a replayed token gives false.
     */
    fun storeJtiIfNew(jti: String?, exp: Long?): Boolean {
        if (jti == null) return false
        if (exp != null) {
            val jtiStore = createJtiStore()
            jtiStore.removeExpired()
            val isNewJti = jtiStore.findByJti(jti) == null

            var isSavedSuccess = false
            if (isNewJti) isSavedSuccess = storeJti(jtiStore, jti, exp)
            idpSsoStorage.prefs.write(
                    SsoStorage.COMPANION.createEditor().putString("JTI", Gson().toJson(jtiStore))
            )
            return isSavedSuccess
        }
        return false
    }

    fun isOriginAllowed(request: String): Boolean {
        val httpOriginPrefixIndex = request.indexOf(
                ORIGIN_PREFIX,
                ignoreCase = true
        )

        if (httpOriginPrefixIndex == -1) {
            return false
        }

        val httpOriginSuffixIndex = request.indexOf("\n", httpOriginPrefixIndex + ORIGIN_PREFIX_LENGTH)
        val origin = request.substring(
                httpOriginPrefixIndex + ORIGIN_PREFIX_LENGTH,
                httpOriginSuffixIndex
        ).trim()

        if (origin.isEmpty()) {
            LOG.debug("Unable to parse origin")
            return false
        }
        val idpEntityOrWildcard = idpSsoStorage.getEntityOrWildcard()
        // A stored "*" accepts any non-empty origin; any other value must equal the origin
        // exactly, including case.
        if (idpEntityOrWildcard != "*" && origin != idpEntityOrWildcard) {
            LOG.debug("Origin {} is not allowed", origin)
            return false
        }

        LOG.debug("Origin {} is allowed", origin)
        return true
    }

    /**
     * All four conditions must hold; an empty IdP id, auth endpoint or entity id means SSO is not
     * configured.
     */
    fun isSsoConfigured(): Boolean {
        val certificateSettings = userCertificateSettingsReader.createUserCertificate()

        return certificateSettings.isComplete() &&
                idpSsoStorage.getIdpId().length > 0 &&
                idpSsoStorage.getAuthEndpoint().length > 0 &&
                idpSsoStorage.getEntityId().length > 0
    }

    /**
     * Finds the Authorization header ignoring case, so "Authorization: bearer xyz\r\n" yields
     * "xyz". A blank value or an absent header gives null.
     */
    fun extractBearerToken(request: String): String? {
        var extractedToken: String? = null

        val httpAuthPrefixIndex = request.indexOf(AUTHORIZATION_PREFIX, ignoreCase = true)

        if (httpAuthPrefixIndex != -1) {
            val httpAuthSuffixIndex = request.indexOf("\n", httpAuthPrefixIndex + AUTHORIZATION_PREFIX_LENGTH)
            val token = request.substring(
                    httpAuthPrefixIndex + AUTHORIZATION_PREFIX_LENGTH, httpAuthSuffixIndex).trim()
            if (token.length != 0) {
                extractedToken = token
            }
            if (extractedToken == null) {
                LOG.debug("Unable to parse token")
            }
        }
        return extractedToken
    }

    /**
     * Validates the JWT with a JwtVerifier, using the IdpPublicKeyRetriever.
     * Returns false on any JwtException or
     * IllegalArgumentException being thrown.
     *
     * @return true if the validate() call does not throw an exception.
     */
    fun verifyJwt(jwt: Jwt): Boolean {
        return try {
            // The issuer must equal the stored entity id and the audience must equal the app
            // identifier. The nbf, iat and exp claims each get 60 seconds of leeway against the
            // current time.
            val verifier = JwtVerifier.ClaimsBuilder()
            verifier.withIssuer(idpSsoStorage.getEntityId())
            verifier.withAudience(idpSsoStorage.getAppIdentifier())
            verifier.withNotBefore(JWT_LEEWAY_SECONDS)
            verifier.withIssuedAt(JWT_CLOCK_SKEW_SECONDS)
            verifier.withExpiresAt(JWT_EXPIRY_LEEWAY_SECONDS)
            val jwtVerifier = verifier.build(Calendar.getInstance())

            // Only JwtException and IllegalArgumentException are turned into false; any other
            // exception reaches the caller.
            jwtVerifier.validate(jwt, this, idpPublicKeyRetriever)
            LOG.debug("Jwt verified successfully")
            true
        } catch (e: JwtException) {
            LOG.error("Can not verify the Jwt {}", e.message)
            false
        } catch (e: IllegalArgumentException) {
            LOG.error("Can not verify the Jwt {}", e.message)
            false
        }
    }

    /**
     * Carries the settings and the matching metadata together, so loadKeyMaterial can fetch both
     * the content and the credentials.
     */
    private data class Certificate(
        val certificateSettings: UserCertificate,
        val userCertificateMetadata: CertificateMetadata
    )

    /**
     * In loadKeyMaterial, publicKey holds the Base64-encoded certificate and not a bare public
     * key.
     */
    data class Keys(val key: PrivateKey?,
                    val publicKey: String)

    companion object {
        private const val AUTHORIZATION_PREFIX = "authorization: Bearer "
        /**
         * Hard-coded to 22, which equals the length of "authorization: Bearer " above.
         */
        private const val AUTHORIZATION_PREFIX_LENGTH = 22
        private const val ORIGIN_PREFIX = "Origin: "
        private const val ORIGIN_PREFIX_LENGTH = ORIGIN_PREFIX.length

        /**
         * Leeway in seconds for the nbf, iat and exp claims of the JWT.
         */
        private const val JWT_LEEWAY_SECONDS: Long = 60
        /**
         * Both values alias the 60-second leeway, so changing JWT_LEEWAY_SECONDS moves the nbf,
         * iat and exp tolerances together.
         */
        private const val JWT_CLOCK_SKEW_SECONDS = JWT_LEEWAY_SECONDS
        private const val JWT_EXPIRY_LEEWAY_SECONDS = JWT_LEEWAY_SECONDS
        private val LOG = LoggerFactory.getLogger(SsoAuthenticator::class.java)
    }
}
