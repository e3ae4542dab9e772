package webservice;

/**
 * A web service call that could not be made (written from its callers, the profile web
 * service's client).
 */
public class WebServiceException extends Exception {
    public WebServiceException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
