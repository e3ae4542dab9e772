/*
 * Handles the showapplications script command, which logs whether installed packages and their
 * components are enabled or disabled. execute accepts "all" or "disabled", and showApplications
 * walks every installed application and logs wholly disabled packages. For each remaining package,
 * checkPackageComponents fetches its activities, services, receivers and providers and passes each
 * one to checkComponent, which logs it and reports whether it is disabled. The disabled filter
 * suppresses ENABLED lines and adds a closing note when nothing disabled was found. Results go
 * only to the log, and the command returns OK for either accepted filter.
 */
package commands;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command to retrieve application and components enabled/disabled status.
 */
public class ShowApplicationsCommand implements CommandRunner {
    public static final String SHOW_APPLICATIONS = "showapplications";

    private static final int MIN_ARGS = 1;

    private static final String DISABLED_FILTER = "disabled";
    private static final String ALL_FILTER = "all";

    private static final Logger LOG = LoggerFactory.getLogger(ShowApplicationsCommand.class);

    private final PackageManager packageManager;

    @Inject
    public ShowApplicationsCommand(final PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    /**
     * Returns true when none of the package's components is disabled. All four PackageInfo lookups
     * run before any component is checked, so a NameNotFoundException from any of them skips the
     * whole package.
     */
    private boolean checkPackageComponents(final ApplicationInfo appInfo, final boolean disabledOnly)
            throws PackageManager.NameNotFoundException {
        LOG.info("---- Checking for disabled/enabled components for: {} ----", appInfo.packageName);

        boolean hasDisabledComponents = false;

        // Each component type is fetched with its own flag, so every package costs four separate
        // getPackageInfo calls.
        final PackageInfo packageInfoActivities = getPackageInfoWithFlags(appInfo, PackageManager.GET_ACTIVITIES);
        final PackageInfo packageInfoServices = getPackageInfoWithFlags(appInfo, PackageManager.GET_SERVICES);
        final PackageInfo packageInfoReceivers = getPackageInfoWithFlags(appInfo, PackageManager.GET_RECEIVERS);
        final PackageInfo packageInfoProviders = getPackageInfoWithFlags(appInfo, PackageManager.GET_PROVIDERS);

        // Each array is null when the package declares none of that type, hence the check before
        // each loop.
        if (packageInfoActivities.activities != null) {
            for (final ComponentInfo componentInfo : packageInfoActivities.activities) {
                // The |= still calls checkComponent for every component, so each one is logged
                // even after a disabled one has been found.
                hasDisabledComponents |= checkComponent(appInfo.packageName, componentInfo.name, disabledOnly);
            }
        }

        if (packageInfoServices.services != null) {
            for (final ComponentInfo componentInfo : packageInfoServices.services) {
                hasDisabledComponents |= checkComponent(appInfo.packageName, componentInfo.name, disabledOnly);
            }
        }

        if (packageInfoReceivers.receivers != null) {
            for (final ComponentInfo componentInfo : packageInfoReceivers.receivers) {
                hasDisabledComponents |= checkComponent(appInfo.packageName, componentInfo.name, disabledOnly);
            }
        }

        if (packageInfoProviders.providers != null) {
            for (final ComponentInfo componentInfo : packageInfoProviders.providers) {
                hasDisabledComponents |= checkComponent(appInfo.packageName, componentInfo.name, disabledOnly);
            }
        }

        return !hasDisabledComponents;
    }

    private ScriptResult showApplications(final boolean disabledOnly) {
        LOG.debug("DISABLED / ENABLED COMPONENTS: ");

        // Starts true and turns false on a wholly disabled package or on any package with a
        // disabled component. It only decides whether the closing "none found" line is logged.
        boolean allComponentsEnabled = true;

        for (final ApplicationInfo appInfo : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (!appInfo.enabled) {
                LOG.info("WHOLE PACKAGE DISABLED: {}", appInfo.packageName);
                allComponentsEnabled = false;
                continue;
            }

            if (appInfo.packageName != null) {
                try {
                    allComponentsEnabled &= checkPackageComponents(appInfo, disabledOnly);
                } catch (PackageManager.NameNotFoundException e) {
                    LOG.error("could not get packageInfo for {}, return empty PackageInfo", appInfo.packageName, e);
                }
            }
        }

        if (allComponentsEnabled && disabledOnly) {
            LOG.info("NO DISABLED COMPONENTS FOUND");
        }

        return ScriptResult.OK;
    }

    // Returns true if the component is disabled
    private boolean checkComponent(final String packageName, final String componentName, final boolean disabledOnly) {
        // Only COMPONENT_ENABLED_STATE_DISABLED counts. Any other state, such as the default, is
        // treated as not disabled and logged as ENABLED unless only disabled components are
        // wanted.
        final ComponentName component = new ComponentName(packageName, componentName);

        if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == packageManager.getComponentEnabledSetting(component)) {
            LOG.info("DISABLED - {}", component.getClassName());
            return true;
        } else if (!disabledOnly) {
            LOG.info("ENABLED - {}", component.getClassName());
        }

        return false;
    }

    private PackageInfo getPackageInfoWithFlags(final ApplicationInfo appInfo, final int flags) throws PackageManager.NameNotFoundException {
        // MATCH_DISABLED_COMPONENTS is added so disabled components appear in the returned arrays;
        // without it they would not be listed and could never be reported.
        return packageManager.getPackageInfo(appInfo.packageName, flags | PackageManager.MATCH_DISABLED_COMPONENTS);
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        if (arguments.length < MIN_ARGS) {
            LOG.warn("Not enough parameters for {}: {}", SHOW_APPLICATIONS, arguments);
            return ScriptResult.FAILED;
        }

        // For example, "showapplications disabled" sets the filter, while "all" leaves it false
        // and logs every component.
        boolean isDisabledFilter = DISABLED_FILTER.equalsIgnoreCase(arguments[0]);

        final String commandArgs = arguments[0];
        switch (commandArgs) {
            case ALL_FILTER:
            case DISABLED_FILTER: {
                return showApplications(isDisabledFilter);
            }
            default:
                LOG.warn("Wrong parameters for {}: {}", SHOW_APPLICATIONS, arguments);
                return ScriptResult.FAILED;
        }
    }
}
