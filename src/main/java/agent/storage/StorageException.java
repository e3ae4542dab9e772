/*
 * Unchecked exception carrying a message and, optionally, a cause, so callers need not declare it.
 */
package agent.storage;

public class StorageException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public StorageException(String msgText) {
        super(msgText);
    }

    public StorageException(String msgText, Throwable thrw) {
        super(msgText, thrw);
    }
}
