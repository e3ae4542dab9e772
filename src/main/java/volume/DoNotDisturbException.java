package volume;

/**
 * A volume change was refused because it would turn Do Not Disturb on or off, which the agent may
 * only do with notification policy access.
 */
public class DoNotDisturbException extends Exception {

    public DoNotDisturbException(String message, Throwable cause) {
        super(message, cause);
    }
}
