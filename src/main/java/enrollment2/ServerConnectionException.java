/*
 * Enrollment exception for server connection problems, holding only a message.
 */
package enrollment2;

public class ServerConnectionException extends EnrollmentException {

    public ServerConnectionException(String message) {
        super(message);
    }
}
