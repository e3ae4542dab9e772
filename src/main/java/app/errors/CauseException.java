/*
 * Checked exception that wraps a cause; its message is taken from the cause's toString.
 */
package app.errors;

public class CauseException extends Exception {
  public CauseException(Throwable cause) {
    super(cause);
  }
}
