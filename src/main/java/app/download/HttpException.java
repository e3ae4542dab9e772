package app.download;

/**
 * A request to a server that failed: no answer came, or the answer was not one the caller can
 * read.
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
