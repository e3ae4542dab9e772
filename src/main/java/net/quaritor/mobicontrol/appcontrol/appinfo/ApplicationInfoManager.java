package net.quaritor.mobicontrol.appcontrol.appinfo;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;

/**
 * Details of the installed and running applications: storage, running processes and their use.
 */
public interface ApplicationInfoManager {

    ApplicationSizeInfo getApplicationSizeInfo(String packageName) throws ActivityManagerException;

    RunningApplicationDetails getRunningApplicationDetails(String packageName) throws ActivityManagerException;

    List<RunningApplicationInfo> getRunningApplications() throws ActivityManagerException;
}
