package provisioning;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import afw.provisioning.NetworkFilterManager;

/**
 * The enrolment token that the work account's creation screen starts with: fetched from the
 * server's account request token URL; null when it cannot be had.
 */
public class TokenStore {
    private static final Logger LOG = LoggerFactory.getLogger(TokenStore.class);

    private final NetworkFilterManager tokenDownloader;

    @Inject
    public TokenStore(NetworkFilterManager tokenDownloader) {
        this.tokenDownloader = tokenDownloader;
    }

    public String fetchToken() {
        try {
            final String token = tokenDownloader.downloadToken();
            return token == null || token.isEmpty() ? null : token;
        } catch (Exception e) {
            LOG.error("Unable to fetch the account token", e);
            return null;
        }
    }
}
