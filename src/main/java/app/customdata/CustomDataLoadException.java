/*
 * Raised when a scheme handler cannot validate an item or read its value.
 */
package app.customdata;

/**
 * Custom data load exception
 */
public class CustomDataLoadException extends CustomDataException {

  public CustomDataLoadException(final String message) {
    super(message);
  }

  public CustomDataLoadException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
