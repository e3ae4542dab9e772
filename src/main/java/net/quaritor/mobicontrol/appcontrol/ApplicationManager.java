package net.quaritor.mobicontrol.appcontrol;

import java.util.List;

/**
 * Reads the installed applications and their state.
 */
public interface ApplicationManager {

    /**
     * Which installed applications {@link #getInstalledApps(Types)} lists.
     */
    enum Types {
        ALL,
        SYSTEM,
        NONSYSTEM
    }

    ApplicationInfo getApplicationInfo(String packageName) throws ManagerGenericException;

    List<ApplicationInfo> getApplicationsInfo() throws ManagerGenericException;

    /**
     * @return the package names of the installed applications of the given type
     */
    List<String> getInstalledApps(Types type) throws ManagerGenericException;

    /**
     * @return the packages that run under the given uid, empty when none
     */
    List<String> getPackagesForUid(int uid);

    boolean isApplicationRunning(String packageName) throws ManagerGenericException;

    /**
     * @param activities activities in the ComponentName string form
     * @return true when one of the activities is in the foreground
     */
    boolean anyForegroundActivities(List<String> activities) throws ManagerGenericException;

    boolean wipeApplicationData(String packageName) throws ManagerGenericException;
}
