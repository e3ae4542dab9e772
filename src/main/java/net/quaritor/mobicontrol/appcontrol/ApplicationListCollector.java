package net.quaritor.mobicontrol.appcontrol;

import java.util.List;

/**
 * Keeps the list of installed applications that the agent reports.
 */
public interface ApplicationListCollector {

    void initializeApplicationList();

    void refreshAllInstalledApplications();

    List<String> getInstalledApplicationsInfo();
}
