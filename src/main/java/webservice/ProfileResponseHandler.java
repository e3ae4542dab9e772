package webservice;

import app.http.HttpResponse;

/**
 * Judges the profile web service's replies to a profile install or removal (written from its
 * callers): the request was taken when a reply came with a success status.
 */
public final class ProfileResponseHandler {
    public static final ProfileResponseHandler handler = new ProfileResponseHandler();

    private ProfileResponseHandler() {
    }

    public boolean isSuccessful(final HttpResponse response) {
        return response != null && response.isSuccess();
    }
}
