/*
 * Two kinds of server connection, each naming the settings section its servers are stored under
 * and whether those servers count as backups.
 */
package app.accounts;

public enum ConnectionType {
    PRIMARY("Connection", false),
    BACKUP("ConnBak", true);

    private final String sectionName;
    private final boolean backup;

    ConnectionType(String sectionName, boolean backup) {
        this.sectionName = sectionName;
        this.backup = backup;
    }

    public String getName() {
        return this.sectionName;
    }

    public boolean isBackup() {
        return this.backup;
    }
}
