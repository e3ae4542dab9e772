package net.quaritor.mobicontrol.appcontrol.appinfo;

import com.google.inject.ImplementedBy;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;

/**
 * Details of the installed and running applications: storage, running processes and their use.
 * Bound by the remote-control app-info modules; until they come, the API 26+ manager.
 */
@ImplementedBy(Enterprise80ApplicationInfoManager.class)
public interface ApplicationInfoManager {

    ApplicationSizeInfo getApplicationSizeInfo(String packageName) throws ActivityManagerException;

    RunningApplicationDetails getRunningApplicationDetails(String packageName) throws ActivityManagerException;

    List<RunningApplicationInfo> getRunningApplications() throws ActivityManagerException;
}
