package tallazo;

import java.net.MalformedURLException;
import java.net.URL;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

/**
 * Reads and writes an auth URL and client id; the two save methods follow the Kotlin
 * suspend-function calling form.
 */
public interface TallaZoApi {
    URL getAuthUrl() throws MalformedURLException;

    Object saveAuthTokenUrl(URL authTokenUrl, Continuation<? super Unit> continuation);

    Object saveClientId(String clientId, Continuation<? super Unit> continuation);

    String getClientId();

}
