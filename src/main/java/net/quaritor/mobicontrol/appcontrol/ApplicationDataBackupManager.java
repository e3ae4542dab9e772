package net.quaritor.mobicontrol.appcontrol;

/**
 * Backs up an application's data to a file and restores it from one.
 */
public interface ApplicationDataBackupManager {

    /**
     * @return the platform's result code
     */
    int backupApplicationData(String packageName, String fullFileName) throws ApplicationControlManagerException;

    /**
     * @return the platform's result code
     */
    int restoreApplicationData(String packageName, String fullFileName) throws ApplicationControlManagerException;
}
