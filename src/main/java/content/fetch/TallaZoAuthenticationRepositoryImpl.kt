/*
 * Stores a token endpoint and client id, then uses them to exchange an authorization code for an
 * access token. resolveUrl reads back what fetchContent saved in the TallaZoApi store and passes
 * it with the code and redirect URI to the RemoteFetcher.
 */
package content.fetch

import app.download.HttpException
import app.error.ConfigurationException
import app.http.HttpClientException
import app.net.RemoteFetcher
import app.util2.StringUtils
import auth.AccessToken
import com.google.inject.Inject
import java.net.MalformedURLException
import java.net.URI
import java.net.URL
import java.util.concurrent.CancellationException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import tallazo.TallaZoApi

class TallaZoAuthenticationRepositoryImpl @Inject constructor(
    private val networkManager: RemoteFetcher,
    private val storageManager: TallaZoApi,
) : ContentFetcher {

    override suspend fun fetchContent(url: URL, clientId: String) {
        storageManager.saveAuthTokenUrl(url)
        storageManager.saveClientId(clientId)
    }

    @Throws(ConfigurationException::class, MalformedURLException::class)
    override suspend fun resolveUrl(authCode: String, redirectUri: URI): String? {
        try {
            val tokenUrl = storageManager.authUrl
            val clientId = storageManager.clientId
            // A blank client id throws IllegalArgumentException, which the Throwable catch below
            // rethrows unchanged.
            if (!StringUtils.isBlank(clientId)) {
                val accessToken: AccessToken? = networkManager.fetchResource(
                    tokenUrl,
                    clientId,
                    authCode,
                    redirectUri.toString(),
                )
                // Null when the fetcher returns no token.
                return accessToken?.accessToken
            } else {
                throw IllegalArgumentException("ClientId is empty.")
            }
        } catch (e: CancellationException) {
            logger.debug("Coroutine was cancelled", e)
            // Rethrown so that coroutine cancellation is not swallowed by the Throwable catch.
            throw e
        } catch (e: Throwable) {
            // HTTP failures become ConfigurationException; anything else propagates as it is.
            if (e is HttpException || e is HttpClientException) {
                throw ConfigurationException(e)
            }
            throw e
        }
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(TallaZoAuthenticationRepositoryImpl::class.java)
    }
}
