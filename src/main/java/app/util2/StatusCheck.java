package app.util2;

/**
 * Status check is the interface which defines the methods of the Status Checkers.
 */
public interface StatusCheck {
    boolean isValid();

    /**
     * Independent of isValid(); callers may need to check both.
     */
    boolean isComplete();
}
