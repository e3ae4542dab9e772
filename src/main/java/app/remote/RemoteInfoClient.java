/*
 * Fetches discovery info or details for a URI, each delivering a DiscoveryResponse through a
 * coroutine continuation.
 */
package app.remote;

import kotlin.coroutines.Continuation;

import app.discovery.model.DiscoveryResponse;

public interface RemoteInfoClient {
    Object fetchInfo(String uri, Continuation<? super DiscoveryResponse> $completion);

    Object fetchDetails(String uri, Continuation<? super DiscoveryResponse> $completion);
}
