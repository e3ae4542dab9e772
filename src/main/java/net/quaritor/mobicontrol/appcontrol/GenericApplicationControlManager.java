package net.quaritor.mobicontrol.appcontrol;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Application control where the platform gives the agent no way to block launches: every block
 * or unblock fails as unsupported, and every application stays launchable.
 */
public class GenericApplicationControlManager implements ApplicationControlManager {

    private static ApplicationControlManagerException unsupported(final String packageName) {
        return new ApplicationControlManagerException("Application launch control is not supported on this device", packageName);
    }

    @Override
    public void disableApplicationLaunch(final String packageName) throws ApplicationControlManagerException {
        throw unsupported(packageName);
    }

    @Override
    public void enableApplicationLaunch(final String packageName) throws ApplicationControlManagerException {
        throw unsupported(packageName);
    }

    @Override
    public Collection<String> disableMultiApplications(final Collection<String> packageNames) {
        return new ArrayList<>(packageNames);
    }

    @Override
    public Collection<String> enableMultiApplications(final Collection<String> packageNames) {
        return new ArrayList<>(packageNames);
    }

    @Override
    public boolean isApplicationLaunchEnabled(final String packageName) {
        return true;
    }
}
