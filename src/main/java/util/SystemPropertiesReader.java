package util;

import app.util2.SystemProperties;
import app.util2.SystemProperties2;

/**
 * {@link SystemProperties} read from the device through {@link SystemProperties2}.
 */
public class SystemPropertiesReader implements SystemProperties {

    @Override
    public String get(String key, String defaultValue) {
        return SystemProperties2.get(key).or(defaultValue);
    }
}
