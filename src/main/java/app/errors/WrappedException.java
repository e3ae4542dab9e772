/*
 * Checked exception that wraps a throwable; its message is taken from that throwable's toString.
 */
package app.errors;

public class WrappedException extends Exception {
  public WrappedException(Throwable throwable) {
    super(throwable);
  }
}
