package net.quaritor.mobicontrol.appcontrol;

import java.util.List;

/**
 * Installed applications and the list of those the agent installed (managed).
 */
public interface ApplicationInstallationInfoManager {

    boolean isApplicationInstalled(String packageName);

    /**
     * @return the version name, null when the package is not installed
     */
    String getApplicationVersionName(String packageName);

    List<String> getManagedInstalledList() throws ManagerGenericException;

    /**
     * Adds to the managed list in memory; {@link #commitManagedInstalledList()} stores it.
     */
    void addToManagedInstalledList(String packageName);

    void removeFromManagedInstalledList(String packageName);

    void commitManagedInstalledList() throws ManagerGenericException;
}
