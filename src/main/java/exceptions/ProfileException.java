package exceptions;

/**
 * A Wi-Fi profile could not be built from the parameters given (for example the user refused the
 * credentials prompt).
 */
public class ProfileException extends Exception {
    public ProfileException(String message) {
        super(message);
    }
}
