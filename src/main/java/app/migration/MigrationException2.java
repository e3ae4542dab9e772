/*
 * Base failure type for migration, built on MobiControlException. CertificateInstallException
 * extends it, and startMigrationAfter declares it.
 */
package app.migration;

import net.quaritor.mobicontrol.MobiControlException;

public class MigrationException2 extends MobiControlException {
    public MigrationException2(final String message) {
        super(message);
    }

    public MigrationException2(final Throwable throwable) {
        super(throwable);
    }

    public MigrationException2(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
