package app.util2;

import com.google.common.base.Optional;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads Android system properties ({@code ro.build.*}, {@code persist.*}, ...). The platform
 * class that holds them is not in the public SDK, so it is reached by reflection. A property that
 * is unset, empty or cannot be read gives absent.
 */
public final class SystemProperties2 {

    private static final Logger LOG = LoggerFactory.getLogger(SystemProperties2.class);
    private static final String SYSTEM_PROPERTIES_CLASS = "android.os.SystemProperties";

    private SystemProperties2() {
    }

    public static Optional<String> get(String key) {
        try {
            Class<?> systemProperties = Class.forName(SYSTEM_PROPERTIES_CLASS);
            Method getMethod = systemProperties.getMethod("get", String.class);
            String value = (String) getMethod.invoke(null, key);
            return value == null || value.isEmpty() ? Optional.<String>absent() : Optional.of(value);
        } catch (Exception e) {
            LOG.warn("Failed to read system property {}", key, e);
            return Optional.absent();
        }
    }

    /**
     * The same as {@link #get(String)}.
     */
    public static Optional<String> getProperty(String key) {
        return get(key);
    }
}
