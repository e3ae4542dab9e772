/*
 * Controls whether packages or single components may launch by combining two sources. The first is
 * a per-package application state kept by LgApplicationStateAdapter. The second is the platform
 * PackageManager enabled settings. Disabling strips a ".FORCEBLOCK" marker and disables the
 * package or component. Enabling first clears the adapter state, refuses packages held by the
 * manual blacklist, then enables. The Settings app is blocked and unblocked through a manual
 * blacklist profile named "SettingsApp".
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.lge.mdm.config.LGMDMApplicationState;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LgApplicationControlManager
        extends ApplicationControlManagerWithSettingsControl {

    private static final Logger LOGGER = LoggerFactory.getLogger(LgApplicationControlManager.class);
    private final LgApplicationStateAdapter stateAdapter;
    private final PackageManager packageManager;

    @Inject
    public LgApplicationControlManager(PackageManager packageManager, LgApplicationStateAdapter stateAdapter, ManualBlacklistProcessor manualBlacklistProcessor,
                                       NeverBlockListManager neverBlockListManager) {
        super(manualBlacklistProcessor, neverBlockListManager);
        this.stateAdapter = stateAdapter;
        this.packageManager = packageManager;
    }

    /**
     * Reads the package-level enabled setting. Only COMPONENT_ENABLED_STATE_DISABLED counts as
     * disabled, so the default state 0 reads as not disabled. An unknown package makes
     * PackageManager throw IllegalArgumentException, which is logged and treated as not disabled,
     * as is any other RuntimeException.
     */
    private boolean checkApplicationLaunchDisabled(String componentName) {
        int enable;
        try {
            enable = packageManager.getApplicationEnabledSetting(componentName);
        } catch (IllegalArgumentException e) {
            LOGGER.warn("IllegalArgument", e);
            return false;
        } catch (RuntimeException e) {
            LOGGER.warn("RuntimeException", e);
            return false;
        }
        return enable == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    private void enableApplicationCompat(String componentName) {
        stateAdapter.setApplicationLaunchState(componentName, LgApplicationStateAdapter.ApplicatioLaunchState.ENABLED);
    }

    /**
     * Asks the adapter for the package's state, creating one if none exists, and treats any value
     * other than COMPONENT_ENABLED_STATE_DISABLED as launchable.
     */
    private boolean isApplicationLaunchEnabledCompat(String componentName) {
        LGMDMApplicationState appState = stateAdapter.findOrCreateStateByPackageName(componentName);
        return appState.getEnable() != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /**
     * Takes a flattened "package/class" name. When the owning package is disabled, it is enabled
     * just long enough to change the component and then disabled again, so the package keeps its
     * disabled state. The component is written only when its current setting differs. A component
     * still in the default state 0 never equals ENABLED (1) or DISABLED (2), so it is always
     * written.
     */
    private void setComponentState(String fullyComponentName, boolean state) {
        int newState = state ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        ComponentName componentName = ComponentName.unflattenFromString(fullyComponentName);

        // if application is disabled enable it and then change component status
        if(checkApplicationLaunchDisabled(componentName.getPackageName())) {
            packageManager.setApplicationEnabledSetting(componentName.getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);

            int currentState = packageManager.getComponentEnabledSetting(componentName);
            if(currentState != newState) {
                packageManager.setComponentEnabledSetting(componentName, newState, 0);
            }
            // disable the application again
            packageManager.setApplicationEnabledSetting(getPackageName(fullyComponentName), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        } else {
            int currentState = packageManager.getComponentEnabledSetting(componentName);
            if(currentState != newState) {
                packageManager.setComponentEnabledSetting(componentName, newState, 0);
            }
        }
    }

    /**
     * currentState holds whether the package is disabled, so equality means the request differs
     * from the current state. For example, state true with a disabled package sets ENABLED, and
     * state false with an enabled package sets DISABLED. State true with an enabled package
     * changes nothing. Every IllegalArgumentException or other RuntimeException is logged and
     * swallowed, so callers cannot tell success from failure.
     */
    private void setPackageState(String packageName, boolean state) {
        try {
            boolean isActivity = isActivity(packageName);
            if (isActivity) {
                setComponentState(packageName, state);
            } else {
                boolean currentState = checkApplicationLaunchDisabled(packageName);
                // Change state only if states are different
                if(state == currentState) {
                    int newState = state ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                    packageManager.setApplicationEnabledSetting(packageName,
                            newState
                            , 0);
                }
            }
            LOGGER.debug("the application {} is enabled", packageName);
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Failed to enable: {}", packageName, e);
        } catch (RuntimeException e) {
            LOGGER.warn("Failed to enable: {}", packageName, e);
        }
    }

    @Override
    public synchronized boolean doCheckApplicationLaunchEnabled(String pkg) {
        // A package counts as launchable only if both the adapter state and PackageManager agree
        // it is not disabled.
        return isApplicationLaunchEnabledCompat(pkg) && !checkApplicationLaunchDisabled(pkg);
    }

    @Override
    public void doDisableApplicationLaunch(String pkg) {
        // The ".FORCEBLOCK" marker is removed before the state change, e.g.
        // "com.android.settings.FORCEBLOCK" becomes "com.android.settings".
        String packageName = pkg.replace(".FORCEBLOCK", "");
        LOGGER.debug("disabling the application: {}", pkg);
        setPackageState(packageName, false);
    }

    @Override
    protected void doDisableSettingsApplication() {
        // Routes the Settings block through the manual blacklist as a profile, so it can be undone
        // by profile name.
        manualBlacklistProcessor.applyProfile(BlackListProfile.create("SettingsApp").addBlockedComponent("com.android.settings.FORCEBLOCK"));
    }

    @Override
    public synchronized void doEnableApplicationLaunch(String pkg) throws ApplicationControlManagerException {
        String packageName = pkg.replace(".FORCEBLOCK", "");
        LOGGER.debug("enabling the application: {}", packageName);
        // The adapter state is cleared before the manual blacklist check. A package rejected by
        // that check still has its adapter state set to enabled, although its PackageManager state
        // is left unchanged.
        if (!isApplicationLaunchEnabledCompat(pkg)){
            enableApplicationCompat(pkg);
        }
        // do not enable applications blocked by ManualBlacklist
        if (manualBlacklistProcessor.isPackageBlocked(pkg)) {
            LOGGER.info("{} is blocked by ManualBlacklist, do not enable it", packageName);
            throw new ApplicationControlManagerException(String.format("%s blocked by ManualBlacklist, do not enable it", pkg), pkg);
        }
        setPackageState(packageName, true);
    }

    @Override
    protected void doEnableSettingsApplication() throws ApplicationControlManagerException {
        // Removing the profile by the name used when blocking lifts only the Settings block.
        manualBlacklistProcessor.removeProfile("SettingsApp");
    }
}
