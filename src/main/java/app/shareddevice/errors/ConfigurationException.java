/*
 * SharedDeviceException subtype built from a message, optionally with a cause. There is no
 * cause-only form.
 */
package app.shareddevice.errors;

public class ConfigurationException extends SharedDeviceException {
    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
