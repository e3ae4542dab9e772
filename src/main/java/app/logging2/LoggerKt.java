/*
 * Creates an SLF4J logger named after the class that called createLogger.
 */
package app.logging2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoggerKt {
    public static final <T> Logger createLogger() {
        // Index 2 skips the frames of getStackTrace and createLogger to reach the caller's frame.
        return LoggerFactory.getLogger(Thread.currentThread().getStackTrace()[2].getClassName());
    }
}
