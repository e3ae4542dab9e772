package velbevan

/**
 * What the code request needs from the anonymous authentication page: the page's URL (after its
 * redirects) and its CSRF token.
 */
data class OAuthCodeRequestParams(val url: String, val csrfToken: String)
