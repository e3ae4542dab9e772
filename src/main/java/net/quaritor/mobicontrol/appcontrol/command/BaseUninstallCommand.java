package net.quaritor.mobicontrol.appcontrol.command;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import commands.ParsedArguments;

import app.util2.StringUtils;

import java.util.Collection;
import java.util.Iterator;

import net.quaritor.mobicontrol.appcontrol.ApplicationInfo;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationUninstallationOptions;
import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * $ uninstall [packagename] [option]
 * Uninstalls the application with the given package name.
 * <p>
 * options:
 * force : uninstalls even if the app is a system app
 * delete_keep_data : deletes the app while keeping its data
 */
public abstract class BaseUninstallCommand implements CommandRunner {
    /**
     * Usage: "uninstall com.example.app force delete_keep_data" has package com.example.app, and
     * both options are set.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseUninstallCommand.class);

    private static final String DELETE_KEEP_DATA_OPTION = "delete_keep_data";
    private static final String FORCE_OPTION = "force";


    public static final String NAME = "uninstall";

    public final String className = this.getClass().getSimpleName();

    protected abstract boolean uninstallApplication (String packageName, int options);

    private final ApplicationManager applicationManager;

    @Inject
    BaseUninstallCommand(final ApplicationManager applicationManager) {
        this.applicationManager = applicationManager;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        if (args.length == 0) {
            // we should have at least one argument even if it is empty
            LOGGER.error("Not enough parameters for {}: []", NAME);
            return ScriptResult.FAILED;
        }

        // The filter drops null and empty arguments and those starting with '/', so the first
        // survivor is taken as the package name.
        final Collection<String> applicationNames = Collections2.filter(new ParsedArguments(args).getPositionalArguments(),
                packageNameFilter());
        if (applicationNames.isEmpty()) {
            LOGGER.warn("error - no package names in parameters");
            return ScriptResult.FAILED;
        }

        // the first entry is the package name, the remaining entries are options
        final Iterator<String> iterator = applicationNames.iterator();
        final String packageName = iterator.next();

        if (StringUtils.isEmpty(packageName)) {
            LOGGER.warn("error - empty package name");
            return ScriptResult.FAILED;
        }

        // Consumes the rest of the iterator. Unknown options are logged and ignored, so any typo
        // is treated as no option.
        final int uninstallationOptions = getUninstallOptions(iterator);

        LOGGER.debug("uninstalling '{}'", packageName);
        try {
            if (readyForUninstallation(packageName, uninstallationOptions)) {
                return ScriptResult.OK;
            }
        } catch (final ManagerGenericException e) {
            LOGGER.error("failed to uninstall due to ManagerGenericException {}", packageName, e);
        }

        return ScriptResult.FAILED;
    }

    /**
     * verifies if the application can be uninstalled and requests its uninstallation
     *
     * @param packageName of the app to uninstall
     * @param options uninstallation options
     * @return true uninstallation was requested, false otherwise
     */
    private boolean readyForUninstallation (final String packageName,
                                            final int options)
            throws ManagerGenericException {
        // A system app is uninstalled only when the force option is given.
        if (isSystemApp(packageName) && !ApplicationUninstallationOptions.hasForceUninstallOption(options)) {
            LOGGER.warn("cannot uninstall {} because it is a system app", packageName);
            return false;
        }

        return uninstallApplication(packageName, options);
    }

    private boolean isSystemApp(final String packageName) throws ManagerGenericException {
        // Without application info the app counts as non-system, so no force option is needed.
        final ApplicationInfo applicationInfo = applicationManager.getApplicationInfo(packageName);
        return applicationInfo != null && applicationInfo.isSystemApp();
    }

    private static Predicate<String> packageNameFilter() {
        return new Predicate<String>() {
            @Override
            public boolean apply(final String name) {
                return name != null && name.length() > 0 && name.charAt(0) != '/';
            }
        };
    }

    /**
     * collects the uninstallation options following the package name
     *
     * @param iterator over the remaining arguments
     * @return the combined uninstallation options
     */
    private static int getUninstallOptions(final Iterator<String> iterator) {
        // Options start at 0 and each recognised word adds one flag; repeating a word goes through
        // the same add call again.
        int options = 0;

        while (iterator.hasNext()) {
            final String option = iterator.next();
            LOGGER.debug("Option specified : {}", option);
            if (DELETE_KEEP_DATA_OPTION.equalsIgnoreCase(option)) {
                LOGGER.debug("'delete_keep_data' option is specified. Adding it to uninstall options");
                options = ApplicationUninstallationOptions.addDeleteKeepData(options);
            } else if (FORCE_OPTION.equalsIgnoreCase(option)) {
                LOGGER.debug("'force' option is specified. Adding it to uninstall options");
                options = ApplicationUninstallationOptions.addForceUninstallOption(options);
            }
        }
        return options;
    }
}
