package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application control through the Knox application policy: a package is blocked by disabling it;
 * the settings application by disallowing settings changes.
 */
public class SamsungMdmV2ApplicationControlManager extends BaseApplicationControlManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungMdmV2ApplicationControlManager.class);

    private final ApplicationPolicy applicationPolicy;
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public SamsungMdmV2ApplicationControlManager(final ApplicationPolicy applicationPolicy,
                                                 final RestrictionPolicy restrictionPolicy,
                                                 final NeverBlockListManager neverBlockListManager) {
        super(neverBlockListManager);
        this.applicationPolicy = applicationPolicy;
        this.restrictionPolicy = restrictionPolicy;
    }

    /**
     * @return true for the settings application's package
     */
    protected static boolean isSettingsPackageName(final String packageName) {
        return SETTINGS_PACKAGE.equals(packageName);
    }

    @Override
    protected boolean doCheckApplicationLaunchEnabled(final String packageName) {
        try {
            return applicationPolicy.getApplicationStateEnabled(packageName);
        } catch (RuntimeException e) {
            LOGGER.warn("Could not read the state of {}", packageName, e);
            return false;
        }
    }

    @Override
    protected void doDisableApplicationLaunch(final String packageName) throws ApplicationControlManagerException {
        final boolean result;
        try {
            result = applicationPolicy.setDisableApplication(packageName);
        } catch (RuntimeException e) {
            throw new ApplicationControlManagerException("Error disabling application launch: " + packageName, e, packageName);
        }
        if (!result) {
            throw new ApplicationControlManagerException("Failed to disable " + packageName, packageName);
        }
    }

    @Override
    protected void doEnableApplicationLaunch(final String packageName) throws ApplicationControlManagerException {
        final boolean result;
        try {
            result = applicationPolicy.setEnableApplication(packageName);
        } catch (RuntimeException e) {
            throw new ApplicationControlManagerException("Error enabling application launch: " + packageName, e, packageName);
        }
        if (!result) {
            throw new ApplicationControlManagerException("Failed to enable " + packageName, packageName);
        }
    }

    @Override
    protected void doDisableSettingsApplication() throws ApplicationControlManagerException {
        if (!restrictionPolicy.allowSettingsChanges(false)) {
            throw new ApplicationControlManagerException("Failed to disallow settings changes", SETTINGS_PACKAGE);
        }
    }

    @Override
    protected void doEnableSettingsApplication() throws ApplicationControlManagerException {
        if (!restrictionPolicy.allowSettingsChanges(true)) {
            throw new ApplicationControlManagerException("Failed to allow settings changes", SETTINGS_PACKAGE);
        }
    }
}
