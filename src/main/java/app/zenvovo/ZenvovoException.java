package app.zenvovo;

/**
 * The authenticator of a shared device could not be started or reached.
 */
public class ZenvovoException extends Exception {

    public ZenvovoException(String message) {
        super(message);
    }

    public ZenvovoException(String message, Throwable cause) {
        super(message, cause);
    }
}
