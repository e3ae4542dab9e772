/*
 * Common base for custom data load and parse failures, carrying a message and optionally the
 * underlying cause.
 */
package app.customdata;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Custom data exception.
 */
public class CustomDataException extends MobiControlException {

  public CustomDataException(final String message) {
    super(message);
  }

  public CustomDataException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
