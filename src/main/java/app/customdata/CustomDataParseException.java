/*
 * Raised by CustomDataUriParser when a stored URI cannot become a CustomDataItem, with the cause
 * attached.
 */
package app.customdata;

/**
 * Custom data parse exception.
 */
public class CustomDataParseException extends CustomDataException {

  public CustomDataParseException(final String message,
                                  final Throwable cause) {
    super(message, cause);
  }

  public CustomDataParseException(final String message) {
    super(message);
  }
}
