/*
 * Blocks and unblocks app launch on Samsung MDM5-level devices, either for a whole package or,
 * when the string names an activity, for that single component. Disabling a package turns off the
 * app and its permission to install; enabling reverses both, unless the manual blacklist blocks
 * the package, in which case it throws. Component changes go through setComponentState. For a
 * settings package, it lifts the settings-change restriction around the change and then restores
 * it. For a disabled app, it enables the app around the change and then disables it again.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import java.util.Arrays;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SamsungMdmV5ApplicationControlManager extends SamsungMdmV2ApplicationControlManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungMdmV5ApplicationControlManager.class);

    private final ApplicationPolicy appPolicy;
    private final RestrictionPolicy restrictionPolicy;
    private final ManualBlacklistProcessor manualBlacklistProcessor;

    @Inject
    public SamsungMdmV5ApplicationControlManager(ManualBlacklistProcessor manualBlacklistProcessor, ApplicationPolicy appPolicy,
            RestrictionPolicy restrictionPolicy, NeverBlockListManager neverBlocklistManager) {
        super(appPolicy, restrictionPolicy, neverBlocklistManager);

        this.appPolicy = appPolicy;
        this.restrictionPolicy = restrictionPolicy;
        this.manualBlacklistProcessor = manualBlacklistProcessor;
    }

    /**
     * Chooses one of three paths: a settings package, a package the policy lists as disabled, or
     * any other package, which gets a direct component-state call.
     */
    private boolean setComponentState(android.content.ComponentName cmp, boolean enableSetting) {
        final boolean isSettingsPackageName = isSettingsPackageName(cmp.getPackageName());
        if (isSettingsPackageName) {
            // If settings changes are already allowed, the change is applied directly and the
            // restriction is left as it was.
            if (restrictionPolicy.isSettingsChangesAllowed(false)) {
                return appPolicy.setApplicationComponentState(cmp, enableSetting);
            }

            // The restriction was in place, so it is lifted only for this one call and then set
            // back to disallowed.
            restrictionPolicy.allowSettingsChanges(true);
            final boolean result = appPolicy.setApplicationComponentState(cmp, enableSetting);
            restrictionPolicy.allowSettingsChanges(false);

            return result;
        }


        boolean disabledApplication = false;
        // Packages the policy reports with state false are treated as disabled. A null list counts
        // as not disabled.
        String [] forbiddenApps = appPolicy.getApplicationStateList(false);
        if (forbiddenApps != null) {
            disabledApplication = Arrays.asList(forbiddenApps).contains(cmp.getPackageName());
        }

        if (!disabledApplication) {
            return appPolicy.setApplicationComponentState(cmp, enableSetting);
        }

        // A disabled application is enabled for the time the component state is applied
        appPolicy.setEnableApplication(cmp.getPackageName());
        // The component state is applied only while the app is enabled, and the app is disabled
        // again right after.
        final boolean wasComponentStateApplied = appPolicy.setApplicationComponentState(cmp, enableSetting);
        appPolicy.setDisableApplication(cmp.getPackageName());

        return wasComponentStateApplied;
    }

    @Override
    public void doDisableApplicationLaunch(String packageName) throws ApplicationControlManagerException {
        // The trimmed string is used only for the activity test and the component name. The
        // package-level calls below use packageName as it was passed.
        String trimmed = packageName.trim();
        try {
            // An activity string is parsed by unflattenFromString in "package/class" form, and
            // only that component is disabled. The package's enabled state and install permission
            // are left alone.
            if (isActivity(trimmed)) {
                final boolean disableState = setComponentState(ComponentName.unflattenFromString(trimmed), false);
                LOGGER.debug("Disabled {}: {}", trimmed, disableState);
                return;
            }

            // Starts as true, so a package that is already disabled or not installed is logged as
            // disabled.
            boolean disableState = true;
            if (appPolicy.getApplicationStateEnabled(packageName) && appPolicy.isApplicationInstalled(packageName)) {
                disableState = appPolicy.setDisableApplication(packageName);
            }

            // Installation is blocked whether or not the package is present, so a package that is
            // not yet installed cannot be installed later.
            if (appPolicy.getApplicationInstallationEnabled(packageName)) {
                appPolicy.setApplicationInstallationDisabled(packageName);
            }

            LOGGER.debug("Disabled {}: {}", packageName, disableState);
        } catch (RuntimeException ex) {
            // Any runtime failure from the policy is rethrown with the package name attached.
            throw new ApplicationControlManagerException("Error disabling application launch: " + packageName, ex, packageName);
        }
    }

    @Override
    public void doEnableApplicationLaunch(final String packageName) throws ApplicationControlManagerException {
        // The manual blacklist check comes before trimming and before the activity test. It
        // therefore covers both component and package forms, and a blocked entry ends in an
        // exception rather than a silent return.
        if (manualBlacklistProcessor.isPackageBlocked(packageName)) {
            LOGGER.info("{} is blocked by ManualBlacklist, do not enable it", packageName);
            throw new ApplicationControlManagerException(String.format("%s blocked by ManualBlacklist, do not enable it", packageName), packageName);
        }
        try {
            String trimmed = packageName.trim();
            if (isActivity(trimmed)) {
                boolean enableState = setComponentState(ComponentName.unflattenFromString(trimmed), true);
                LOGGER.debug("Enabled {}: {}", trimmed, enableState);
                return;
            }

            boolean enableState = true;
            // Mirrors the disable path: enabling is attempted only when the app is disabled and
            // installed, and otherwise enableState stays true.
            if (!appPolicy.getApplicationStateEnabled(packageName) && appPolicy.isApplicationInstalled(packageName)) {
                enableState = appPolicy.setEnableApplication(packageName);
            }

            if (!appPolicy.getApplicationInstallationEnabled(packageName)) {
                appPolicy.setApplicationInstallationEnabled(packageName);
            }

            LOGGER.debug("Enabled {}: {}", packageName, enableState);
        } catch (RuntimeException ex) {
            throw new ApplicationControlManagerException("Error enabling application launch: " + packageName, ex, packageName);
        }
    }
}
