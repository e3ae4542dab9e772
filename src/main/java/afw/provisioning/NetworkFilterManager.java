package afw.provisioning;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.http.HttpClientException;
import app.http.HttpResponse;
import app.http.UrlHttpClient;

/**
 * Downloads the Managed Google Play account token from the account request token URL that the
 * server gave at enrolment (or with a reset request). The answer's body is the token as the
 * server sends it (Base64; the account creation decodes it).
 */
public class NetworkFilterManager {
    private final ConnectionSettings connectionSettings;

    @Inject
    public NetworkFilterManager(ConnectionSettings connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    /**
     * Throws IllegalStateException when there is no URL, no answer or a refusal (the callers run
     * it where no checked exception can pass and report that one).
     */
    public String downloadToken() {
        final String url = connectionSettings.getAccountRequestTokenUrl().or("");
        if (url.isEmpty()) {
            throw new IllegalStateException("No account request token URL");
        }
        final HttpResponse response;
        try {
            response = new UrlHttpClient(url).get("", null);
        } catch (HttpClientException e) {
            throw new IllegalStateException("Token request to " + url + " failed", e);
        }
        if (response == null) {
            throw new IllegalStateException("No answer from " + url);
        }
        if (!response.isSuccess()) {
            throw new IllegalStateException("Token request refused: " + response.getStatusCode() + " " + response.getStatusLine());
        }
        return response.getBody();
    }
}
