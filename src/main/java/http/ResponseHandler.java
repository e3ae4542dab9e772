package http;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.http.HttpResponse;

/**
 * What a request sent through {@link app.http.HttpSender} does with its reply (written from its
 * callers, the terms and conditions client): {@link #handle} gets every reply the server gave,
 * whatever its status; a request that got no reply ends in {@link #onFailure}, which only logs
 * unless the handler says otherwise.
 */
public abstract class ResponseHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResponseHandler.class);

    public abstract void handle(HttpResponse response);

    public void onFailure(final Exception cause) {
        LOGGER.warn("The request got no reply", cause);
    }
}
