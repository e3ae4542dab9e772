/*
 * Declares two asynchronous operations that complete through their Continuation: fetching content
 * from a URL for a client id, and resolving an auth code against a URI into a URL string.
 */
package content.fetch;

import app.error.ConfigurationException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface ContentFetcher {
    Object fetchContent(URL url, String clientId, Continuation<? super Unit> continuation);

    Object resolveUrl(String authCode, URI uri, Continuation<? super String> continuation) throws ConfigurationException, MalformedURLException;
}
