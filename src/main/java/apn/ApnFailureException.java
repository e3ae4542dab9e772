/*
 * APN exception variant that carries only a message, with no cause.
 */
package apn;

public class ApnFailureException extends ApnException {
    public ApnFailureException(String message) {
        super(message);
    }
}
