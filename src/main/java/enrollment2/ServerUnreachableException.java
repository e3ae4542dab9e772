/*
 * Subtype of ServerConnectionException holding only a message, so callers can catch it separately.
 */
package enrollment2;

public class ServerUnreachableException extends ServerConnectionException {

    public ServerUnreachableException(String message) {
        super(message);
    }
}
