package net.quaritor.mobicontrol.appcontrol;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application control through the platform hooks of a subclass. A package on the never-block list
 * is never blocked; the settings application is blocked and allowed through its own hooks.
 */
public abstract class BaseApplicationControlManager implements ApplicationControlManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseApplicationControlManager.class);

    static final String SETTINGS_PACKAGE = "com.android.settings";

    private final NeverBlockListManager neverBlockListManager;

    protected BaseApplicationControlManager(final NeverBlockListManager neverBlockListManager) {
        this.neverBlockListManager = neverBlockListManager;
    }

    @Override
    public void disableApplicationLaunch(final String packageName) throws ApplicationControlManagerException {
        if (SETTINGS_PACKAGE.equals(packageName)) {
            doDisableSettingsApplication();
        } else if (neverBlockListManager.getNeverBlockList().contains(packageName)) {
            LOGGER.debug("not blocking package {}, is in never block list", packageName);
        } else {
            doDisableApplicationLaunch(packageName);
        }
    }

    @Override
    public void enableApplicationLaunch(final String packageName) throws ApplicationControlManagerException {
        if (SETTINGS_PACKAGE.equals(packageName)) {
            doEnableSettingsApplication();
        } else {
            doEnableApplicationLaunch(packageName);
        }
    }

    @Override
    public Collection<String> disableMultiApplications(final Collection<String> packageNames) {
        final Collection<String> failed = new ArrayList<>();
        for (String packageName : packageNames) {
            try {
                disableApplicationLaunch(packageName);
            } catch (ApplicationControlManagerException e) {
                LOGGER.error("error while disabling package {}", packageName, e);
                failed.add(packageName);
            }
        }
        return failed;
    }

    @Override
    public Collection<String> enableMultiApplications(final Collection<String> packageNames) {
        final Collection<String> failed = new ArrayList<>();
        for (String packageName : packageNames) {
            try {
                enableApplicationLaunch(packageName);
            } catch (ApplicationControlManagerException e) {
                LOGGER.error("error while enabling package {}", packageName, e);
                failed.add(packageName);
            }
        }
        return failed;
    }

    @Override
    public boolean isApplicationLaunchEnabled(final String packageName) {
        return doCheckApplicationLaunchEnabled(packageName);
    }

    /**
     * @return true when the name is a flattened component ("package/class"), not a package
     */
    protected static boolean isActivity(final String name) {
        return name.indexOf('/') > 0;
    }

    /**
     * @return the package of a flattened component name, the name itself for a package
     */
    protected static String getPackageName(final String name) {
        final int slash = name.indexOf('/');
        return slash > 0 ? name.substring(0, slash) : name;
    }

    protected abstract boolean doCheckApplicationLaunchEnabled(String packageName);

    protected abstract void doDisableApplicationLaunch(String packageName) throws ApplicationControlManagerException;

    protected abstract void doEnableApplicationLaunch(String packageName) throws ApplicationControlManagerException;

    protected abstract void doDisableSettingsApplication() throws ApplicationControlManagerException;

    protected abstract void doEnableSettingsApplication() throws ApplicationControlManagerException;
}
