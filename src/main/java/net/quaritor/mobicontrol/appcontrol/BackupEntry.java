package net.quaritor.mobicontrol.appcontrol;

/**
 * One application of an application data backup or restore: its package and the backup file.
 */
public class BackupEntry {

    private final String packageName;
    private final String fileName;

    public BackupEntry(final String packageName, final String fileName) {
        this.packageName = packageName;
        this.fileName = fileName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public String toString() {
        return "BackupEntry{" + packageName + ", " + fileName + '}';
    }
}
