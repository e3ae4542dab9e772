/*
 * Stops a running app named by its package in the first argument. The package must exist according
 * to the Android PackageManager. The app is stopped only if ApplicationService reports it as
 * running, so an installed app that is not running counts as OK. A missing or blank argument, an
 * unknown package or a failed stop each give FAILED.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ShebangException;
import app.script.ScriptResult;

import app.util2.StringUtils;

import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationStopManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of kill_application script command, it closes the application
 */
public class KillApplicationCommand implements CommandRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger(KillApplicationCommand.class);

    public static final String NAME = "kill_application";

    private final ApplicationStopManager applicationStopManager;
    private final ApplicationService applicationService;
    private final Context context;

    @Inject
    public KillApplicationCommand(final Context context, final ApplicationStopManager applicationStopManager, final ApplicationService applicationService) {
        this.applicationStopManager = applicationStopManager;
        this.applicationService = applicationService;
        this.context = context;
    }

    @Override
    public ScriptResult execute(final String[] arguments) throws ShebangException {
        // Only arguments[0] is used; extra arguments are ignored.
        if (arguments.length == 0) {
            LOGGER.error("Invalid number of parameters for {}", NAME);
            return ScriptResult.FAILED;
        }

        String packageName = arguments[0];
        if (StringUtils.isBlank(packageName)) {
            return ScriptResult.FAILED;
        }

        try {
            // An unknown package makes getPackageInfo throw NameNotFoundException, which the catch
            // below turns into FAILED. The null check is a further guard.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

            if (packageInfo == null) {
                return ScriptResult.FAILED;
            }

            boolean applicationRunning = applicationService.isApplicationRunning(packageName);
            // Because of the short-circuit, stopApplication is called only for a running app, and
            // only its failure turns the result into FAILED.
            if (applicationRunning && !applicationStopManager.stopApplication(packageName)) {
                return ScriptResult.FAILED;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.error("Failed executing script", e);
            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }
}
