/*
 * Constants shared across migration: the migration package name, a connection-info key, and the
 * status and failure-id keys that MigrationStatusReporter writes. The private constructor prevents
 * instances.
 */
package app.migration;

final class MigrationKeys {
    public static final String MIGRATION_PACKAGE = "net.quaritor.mobicontrol.afw.migration";

    public static final String SEND_CONNECTION_INFO_KEY = "sendConnectionInfo";

    static final String STATUS_KEY = "status";
    static final String FAILURE_MESSAGE_ID_KEY = "failureMessageId";

    private MigrationKeys() {
    }
}
