package app.net;

import auth.AccessToken;

import java.net.URL;

import kotlin.coroutines.Continuation;

/**
 * Interface for a type that can fetch remote resources.
 *
 */
public interface RemoteFetcher {
    /**
     * Fetch the resource from the URL specified.
     *
     * @param url
     *          the {@link URL} to the resource
     * @param username
     *          the username
     * @param password
     *          the password
     *
     * @return the resource
     */
    Object fetchResource(URL url, String username, String password, String contentType, Continuation<? super AccessToken> continuation);
}
