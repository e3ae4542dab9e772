package exceptions;

/**
 * A call to the admin service that failed, with the failure as its cause.
 */
public class AdminPolicyException extends Exception {
    public AdminPolicyException(Throwable cause) {
        super(cause);
    }
}
