/*
 * Checked exception carrying only a message, thrown when a configuration cannot be read or fails
 * validation.
 */
package app.vpn.config;

public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}
