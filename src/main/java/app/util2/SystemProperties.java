package app.util2;

/**
 * Android system properties, as an injectable service.
 */
public interface SystemProperties {

    /**
     * The property's value, or the default when it is unset or cannot be read.
     */
    String get(String key, String defaultValue);
}
