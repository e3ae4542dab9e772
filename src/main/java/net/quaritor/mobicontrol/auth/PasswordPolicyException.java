package net.quaritor.mobicontrol.auth;

/**
 * A password policy could not be read, applied or checked; the cause is the failure that the
 * device policy layer reported.
 */
public class PasswordPolicyException extends Exception {

    public PasswordPolicyException(String message, Throwable cause) {
        super(message, cause);
    }
}
