package app.download;

import app.http.HttpResponse;

import kotlinx.coroutines.CoroutineScope;

/**
 * Base of the commands that talk to a web service over HTTP: the factory that makes their clients,
 * the scope their requests run in, and how an answer's status is read.
 */
public abstract class BaseHttpCommand {
    private static final int STATUS_OK_FIRST = 200;
    private static final int STATUS_OK_LAST = 299;
    private static final int STATUS_ERROR_FIRST = 400;

    protected final HttpClientFactory httpClient;
    protected final CoroutineScope scope;

    protected BaseHttpCommand(HttpClientFactory httpClient, CoroutineScope scope) {
        this.httpClient = httpClient;
        this.scope = scope;
    }

    /** The answer succeeded (a 2xx status): its body is the result. */
    protected boolean isFailedWithDetails(HttpResponse response) {
        int status = response.getStatusCode();
        return status >= STATUS_OK_FIRST && status <= STATUS_OK_LAST;
    }

    /** The server refused the request (a 4xx or 5xx status): its body says why. */
    protected boolean isRecoverable(HttpResponse response) {
        return response.getStatusCode() >= STATUS_ERROR_FIRST;
    }

    /** The client factory, as the discovery managers name it. */
    protected HttpClientFactory getProvider() {
        return httpClient;
    }

    /** A 2xx answer, with or without a body (the discovery managers' name for isFailedWithDetails). */
    protected boolean isSuccessResponse(HttpResponse response) {
        return isFailedWithDetails(response);
    }

    /** A 4xx or 5xx answer (the discovery managers' name for isRecoverable). */
    protected static boolean isErrorResponse(HttpResponse response) {
        return response.getStatusCode() >= STATUS_ERROR_FIRST;
    }

    /** A 2xx answer. */
    protected static boolean isStatusSuccessful(HttpResponse response) {
        return response.isSuccess();
    }

    /** The answer carries a body, whatever its status. */
    protected static boolean hasResponseBody(HttpResponse response) {
        return response.hasBody();
    }

    /** The answer's body is JSON (its Content-Type is application/json). */
    protected static boolean isJsonResponse(HttpResponse response) {
        return "application/json".equalsIgnoreCase(app.util2.HttpResponseUtils.getContentType(response.getHeaders()));
    }

    /** A 2xx answer that carries a body. */
    public static boolean hasSuccessBody(HttpResponse response) {
        return response.isSuccess() && response.hasBody();
    }

    /** A 4xx or 5xx answer that carries a body. */
    public static boolean hasErrorBody(HttpResponse response) {
        return response.getStatusCode() >= STATUS_ERROR_FIRST && response.hasBody();
    }
}
