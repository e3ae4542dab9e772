/*
 * Supplies one shared SLF4J logger for this package, named after EnrollmentScanController.
 */
package app.scan;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ScanLogger {
    private static final Logger LOG = LoggerFactory.getLogger(EnrollmentScanController.class);

    public static final Logger getLogger() {
        return LOG;
    }
}
