/*
 * Probes the classpath with Class.forName, once for a custom JUnit-based Android test runner class
 * and once for org.junit.Test. Each probe returns true only when its class loads, and only the
 * JUnit probe logs a miss.
 */
package app.util2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TestEnvironment {

    private TestEnvironment() {
    }

    private static final Logger log = LoggerFactory.getLogger(TestEnvironment.class);

    public static boolean isCustomTestRunnerAvailable() {
        try {
            Class.forName("net.quaritor.test.runner.SotiAndroidJUnitRunner");
            return true;
        } catch (ClassNotFoundException ignored) {
        }
        return false;
    }

    public static boolean isJUnitAvailable() {
        try {
            Class.forName("org.junit.Test");
            return true;
        } catch (ClassNotFoundException ignored) {
            log.debug("org.junit.Test not found in classpath");
        }
        return false;
    }
}
