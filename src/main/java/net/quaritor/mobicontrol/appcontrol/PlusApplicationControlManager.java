/*
 * Blocks and unblocks applications by changing enabled state through PackageManager instead of
 * uninstalling them. The disable and enable hooks strip a ".FORCEBLOCK" suffix, trim the name, and
 * choose by isActivity between a component-level change and an app-level change. The enable path
 * first refuses any package that the manual blacklist processor still reports as blocked.
 * PackageManager failures are turned into ApplicationControlManagerException carrying the name as
 * passed in. The settings app is blocked by handing a one-entry profile to the blacklist processor
 * rather than disabling it directly.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link ApplicationControlManager} to control applications with. The implementation works based on
 * enabling/disabling.
 */
public class PlusApplicationControlManager extends ApplicationControlManagerWithSettingsControl {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlusApplicationControlManager.class);

    /**
     * Every state read and write in this class goes through this PackageManager.
     */
    private final PackageManager packageManager;

    @Inject
    public PlusApplicationControlManager(final PackageManager packageManager, final ManualBlacklistProcessor blacklistProcessor,
                                         final NeverBlockListManager neverBlockListManager) {
        super(blacklistProcessor, neverBlockListManager);
        this.packageManager = packageManager;
    }

    /**
     * Only an exact COMPONENT_ENABLED_STATE_DISABLED counts as already disabled. Any other state,
     * such as the default or a user-disabled state, is rewritten to DISABLED.
     */
    private void disableApplication(final String packageNameString) throws ApplicationControlManagerException {
        String packageName = packageNameString;
        LOGGER.debug("disabling the application: {}", packageName);
        try {
            // Trimming happens inside the try, but the log and exception messages keep the
            // untrimmed packageNameString.
            packageName = packageName.trim();
            if (isActivity(packageName)) {
                setComponentState(packageName, false);

            } else {
                int currentState = packageManager.getApplicationEnabledSetting(packageName);

                if (currentState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    LOGGER.debug("{} is already disabled. don't call packageManager", packageNameString);
                } else {
                    // Flag 0 (no DONT_KILL_APP) lets the system stop the app's running process
                    // when it is disabled.
                    packageManager.setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                }
            }
            LOGGER.debug("application {} is disabled", packageName);
        } catch (IllegalArgumentException e) {
            // This catch must come before RuntimeException, since IllegalArgumentException is a
            // subclass. It maps an unknown package to a "Cannot find" message instead of the
            // generic failure.
            throw new ApplicationControlManagerException(String.format("Cannot find %s", packageNameString), e, packageNameString);
        } catch (RuntimeException e) {
            LOGGER.warn("Failed to enable application launch : {}", packageNameString);
            throw new ApplicationControlManagerException(String.format("Failed to disable application launch for %s", packageNameString), e, packageNameString);
        }
    }

    /**
     * Mirrors disableApplication, except that only an app in exactly the DISABLED state is
     * changed. Any other state, including the default, is logged as already enabled and left
     * alone.
     */
    private void enableApplication(final String packageNameString) throws ApplicationControlManagerException {
        String packageName = packageNameString;
        LOGGER.debug("enabling the application: {}", packageNameString);
        try {
            packageName = packageName.trim();
            if (isActivity(packageName)) {
                setComponentState(packageName, true);
            } else {
                int currentState = packageManager.getApplicationEnabledSetting(packageName);
                if (currentState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    // DONT_KILL_APP is passed so enabling does not stop a process the app may
                    // already have running.
                    packageManager.setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else {
                    LOGGER.debug("{} is already enabled. don't call packageManager", packageNameString);
                }
            }
            LOGGER.debug("the application {} is enabled", packageName);
        } catch (IllegalArgumentException e) {
            throw new ApplicationControlManagerException(String.format("Cannot find %s", packageNameString), e, packageNameString);
        } catch (RuntimeException e) {
            LOGGER.warn("Failed to enable application launch : {}", packageNameString);
            throw new ApplicationControlManagerException(String.format("Failed to enable application launch for %s", packageNameString), e, packageNameString);
        }
    }

    /**
     * Expects name in flattened "package/class" form, which ComponentName.unflattenFromString
     * splits. For example "com.example/.MainActivity" gives package com.example.
     */
    private void setComponentState(final String name, final boolean enabled) {
        boolean appDisabled = packageManager.getApplicationEnabledSetting(getPackageName(name)) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        final int newState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        final ComponentName componentName = ComponentName.unflattenFromString(name);

        // A component of a disabled app cannot be changed, so the app is enabled, the component is
        // updated, and the app is disabled again. The app-level state is back to DISABLED at the
        // end.
        if (appDisabled) {
            // The application has to be enabled temporarily to change the state of its component
            packageManager.setApplicationEnabledSetting(componentName.getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
            if (packageManager.getComponentEnabledSetting(componentName) == newState) {
                LOGGER.debug("component {} is already {}", componentName, enabled ? "enabled" : "disabled");
            } else {
                packageManager.setComponentEnabledSetting(componentName, newState, 0);
            }
            packageManager.setApplicationEnabledSetting(componentName.getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        } else {
            // The component is written only when its current state differs from the target, to
            // avoid a redundant PackageManager call.
            if (packageManager.getComponentEnabledSetting(componentName) == newState) {
                LOGGER.debug("component {} is already {}", componentName, enabled ? "enabled" : "disabled");
            } else {
                packageManager.setComponentEnabledSetting(componentName, newState, 0);
            }
        }
    }

    @Override
    protected boolean doCheckApplicationLaunchEnabled(final String packageNameString) {
        try {
            int result = packageManager.getApplicationEnabledSetting(packageNameString);
            return result != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        } catch (final RuntimeException e) {
            return false;
        }
    }

    @Override
    protected void doDisableApplicationLaunch(final String packageName) throws ApplicationControlManagerException {
        // The suffix marks an entry as force-blocked. For example
        // "com.android.settings.FORCEBLOCK" becomes "com.android.settings" before disabling.
        if (packageName.endsWith(".FORCEBLOCK")) {
            disableApplication(packageName.replace(".FORCEBLOCK", ""));
        } else {
            disableApplication(packageName);
        }
    }

    @Override
    protected void doDisableSettingsApplication() {
        // The settings package is added with the ".FORCEBLOCK" suffix, so when the profile is
        // applied it goes through the suffix-stripping path in doDisableApplicationLaunch.
        BlackListProfile blacklistProfile = BlackListProfile.create("SettingsApp").addBlockedComponent("com.android.settings.FORCEBLOCK");
        manualBlacklistProcessor.applyProfile(blacklistProfile);
    }

    @Override
    protected void doEnableApplicationLaunch(final String packageName) throws ApplicationControlManagerException {
        // The blacklist check comes first and uses the name as passed, suffix included. A blocked
        // package makes the method throw, so the manual blacklist wins over an enable request.
        if (manualBlacklistProcessor.isPackageBlocked(packageName)) {
            LOGGER.info("{} is blocked by ManualBlacklist, do not enable it", packageName);
            throw new ApplicationControlManagerException(String.format("%s blocked by ManualBlacklist, do not enable it", packageName), packageName);
        }

        if (packageName.endsWith(".FORCEBLOCK")) {
            enableApplication(packageName.replace(".FORCEBLOCK", ""));
        } else {
            enableApplication(packageName);
        }
    }
}
