package javascript.engine;

/**
 * A script ran past its job or scope time slot; thrown out of the running script, which cannot
 * catch it.
 */
public class ScriptTimeoutException extends RuntimeException {

    public ScriptTimeoutException(final String message) {
        super(message);
    }
}
