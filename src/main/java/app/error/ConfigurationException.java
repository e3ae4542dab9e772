/*
 * Checked exception for configuration failures, built from a cause, a detail message or nothing.
 */
package app.error;

public class ConfigurationException extends Exception {
  public ConfigurationException(Throwable throwable) {
    super(throwable);
  }

  public ConfigurationException() {
  }

  public ConfigurationException(String detailMessage) {
    super(detailMessage);
  }
}
