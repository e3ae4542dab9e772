package app.compat;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lifts the platform's restrictions on non-SDK members (Android 9 and later) for the classes whose
 * type descriptors start with one of the given prefixes ("L" is every class), so that the vendor
 * classes and members the agent reaches by reflection can be called.
 */
public final class DebugTrace {
    private static final Logger LOGGER = LoggerFactory.getLogger(DebugTrace.class);

    private DebugTrace() {
    }

    public static void exempt(String... prefixes) {
        try {
            Class<?> runtimeClass = Class.forName("dalvik.system.VMRuntime");
            Method getRuntime = runtimeClass.getDeclaredMethod("getRuntime");
            Method setExemptions = runtimeClass.getDeclaredMethod("setHiddenApiExemptions", String[].class);
            setExemptions.invoke(getRuntime.invoke(null), (Object) prefixes);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Could not exempt {} from the hidden API restrictions", String.join(",", prefixes), e);
        }
    }
}
