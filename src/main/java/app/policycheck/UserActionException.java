package app.policycheck;

/**
 * The user could not be asked to act on a policy that was not accepted.
 */
public class UserActionException extends Exception {

    public UserActionException(String message) {
        super(message);
    }

    public UserActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
