/*
 * Checked exception carrying a caller-supplied detail message and no cause.
 */
package app.errors;

public class MessageException extends Exception {
  public MessageException(String message) {
    super(message);
  }
}
