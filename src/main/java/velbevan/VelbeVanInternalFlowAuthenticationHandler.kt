/*
 * Resolves an enrollment exception that carries OAuth configuration by obtaining an access token
 * and placing it on the enrollment builder. execute builds SsoEndpoints from the exception and
 * lets the auth processor produce a URL. It follows that URL with the GET handler, then the POST
 * handler, to reach an access URL, and exchanges that URL for a token. The steps run in sequence,
 * each step's output feeding the next.
 */
package velbevan

import app.auth.config.SsoEndpoints
import app.auth2.EnrollmentException
import app.auth2.OAuthConfig
import app.enrollment.auth.TallaZoAuthProcessor
import enrollment.model.EnrollmentModel
import java.net.URL
import javax.inject.Inject
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import update.pipeline.UpdateProcessor

class VelbeVanInternalFlowAuthenticationHandler @Inject constructor(private val authenticationProcessor: TallaZoAuthProcessor
    , private val authenticationGetHandler: VelbeVanAuthenticationGetHttpNetworkManager
    , private val authenticationPostHandler: VelbeVanAuthenticationPostHttpNetworkManager) : UpdateProcessor {

    override suspend fun execute(exception: EnrollmentException, enrollmentModelBuilder: EnrollmentModel.Builder): EnrollmentModel.Builder {
        // Only OAuthConfig exceptions carry the URLs, client id and scope that the request needs;
        // any other type fails with IllegalArgumentException.
        if (exception !is OAuthConfig) {
            throw IllegalArgumentException("Wrong type: " + exception.javaClass.canonicalName + ", when expected: " + OAuthConfig::class.java.canonicalName)
        }
        val url = authenticationProcessor.processAuthUrlAndSaveAuthDataAsync(buildAuthRequest(exception))
        val codeUrl = authenticationGetHandler.handleRedirectToAnonymousEndpoint(url)
        val accessUrl = authenticationPostHandler.handleRedirectToCodeEndpoint(codeUrl)
        return applyAccessToken(authenticationProcessor.processCodeAndReceiveTokenAsync(accessUrl), enrollmentModelBuilder)
    }

    companion object {
        private fun applyAccessToken(accessToken: String?, enrollmentModelBuilder: EnrollmentModel.Builder): EnrollmentModel.Builder {
            // A null token throws IllegalArgumentException, so the builder is never returned
            // without a token.
            requireNotNull(accessToken) { "Access token is null" }
            logger.error("Got access token")
            return enrollmentModelBuilder.setAuthToken(accessToken)
        }

        /**
         * Both URL strings must be well formed, since java.net.URL throws MalformedURLException
         * otherwise.
         */
        private fun buildAuthRequest(exception: OAuthConfig): SsoEndpoints {
            return SsoEndpoints(
                    URL(exception.authenticationUrl),
                    exception.clientId,
                    exception.scope,
                    URL(exception.tokenUrl))
        }

        private val logger: Logger = LoggerFactory.getLogger(VelbeVanInternalFlowAuthenticationHandler::class.java)
    }
}
