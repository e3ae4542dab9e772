package app.util2;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * URI helpers.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /**
     * The server part of the URI (scheme, user info, host, port) with the given path after it; the
     * URI's own path, query and fragment are left out.
     */
    public static URI appendPath(URI uri, String path) throws URISyntaxException {
        return new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), path, null, null);
    }
}
