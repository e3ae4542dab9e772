package enrollment6

import java.net.URL

/**
 * Written from its implementation (TermsAndConditionHttpNetworkManager) and its caller (the terms
 * repository): downloads the terms and conditions page; null when the server sent no body.
 */
interface NetworkManager {
    suspend fun requestPageData(termsAndConditionsPageUrl: URL): String?
}
