/*
 * Checked exception that only wraps a cause, such as a FeatureException.
 */
package commands;

public class CommandException extends Exception {
    public CommandException(Throwable cause) {
        super(cause);
    }
}
