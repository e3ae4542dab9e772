package app.download;

/**
 * The request got no response object from the server. ErrorMapper treats it as the server not
 * found, as it does a 404.
 */
public class RequestException extends HttpException {
    public RequestException(String message) {
        super(message);
    }
}
