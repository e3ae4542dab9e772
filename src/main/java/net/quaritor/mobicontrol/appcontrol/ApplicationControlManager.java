package net.quaritor.mobicontrol.appcontrol;

import java.util.Collection;

/**
 * Allows or blocks the launch of applications.
 */
public interface ApplicationControlManager {

    void disableApplicationLaunch(String packageName) throws ApplicationControlManagerException;

    void enableApplicationLaunch(String packageName) throws ApplicationControlManagerException;

    /**
     * Blocks each package in turn; one failure does not stop the rest.
     *
     * @return the packages that could not be blocked, empty when all were handled
     */
    Collection<String> disableMultiApplications(Collection<String> packageNames);

    /**
     * Allows each package in turn; one failure does not stop the rest.
     *
     * @return the packages that could not be allowed, empty when all were handled
     */
    Collection<String> enableMultiApplications(Collection<String> packageNames);

    boolean isApplicationLaunchEnabled(String packageName);
}
