/*
 * Wipes the application data of one or more packages named in the script arguments and can report
 * the outcome. execute strips a leading -notify flag, runs process on each remaining name and
 * sorts the names into success and failure lists. With the flag it also notifies the
 * CommandListener with the original arguments and queues a Pipeline task that passes both lists to
 * WipeApplicationStatusReporter. process refuses the agent itself, authenticator packages and the
 * Snap package while Snap lockdown is in use, and otherwise delegates to ApplicationManager.
 * Per-package failures never change the command's result.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import app.script.CommandListener;
import app.script.ScriptCommand;
import app.script.CommandRunner;
import app.script.ScriptResult;

import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.agent.QualifierAnnotation;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;
import net.quaritor.mobicontrol.appcontrol.WipeApplicationStatusReporter;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.zenvovo.AuthenticatorPackageManager;

import execution.Pipeline;
import execution.SimpleTask;

/**
 * Remove application specific application data
 */
public class WipeApplicationCommand implements CommandRunner {

    /**
     * Matched case-insensitively and only as the first argument. For example, {"-NOTIFY","a","b"}
     * notifies and wipes a and b, while {"a","-notify"} treats -notify as a package name.
     */
    private static final String NOTIFY_FLAG = "-notify";

    private static final Logger LOGGER = LoggerFactory.getLogger(WipeApplicationCommand.class);

    public static final String NAME = ScriptCommand.WIPE_APPLICATION.getCommand();

    private final ApplicationManager applicationManager;
    private final CommandListener scriptRetryService;

    private final Pipeline pipeline;
    private final WipeApplicationStatusReporter statusReporter;
    private final String agentPackageName;
    private final AuthenticatorPackageManager authenticatorPackageManager;
    private final CatalogProcessor catalogProcessor;
    private final LockdownSettingsStore lockdownStorage;

    @Inject
    /* package */ WipeApplicationCommand(final ApplicationManager applicationManager,
                                         final Pipeline pipeline,
                                         final WipeApplicationStatusReporter statusReporter,
                                         @QualifierAnnotation final String agentPackageName,
                                         final AuthenticatorPackageManager authenticatorPackageManager,
                                         final CatalogProcessor catalogProcessor,
                                         final LockdownSettingsStore lockdownStorage,
                                         final CommandListener scriptRetryServiceParameter) {
        this.applicationManager = applicationManager;
        this.pipeline = pipeline;
        this.statusReporter = statusReporter;
        this.agentPackageName = agentPackageName;
        this.authenticatorPackageManager = authenticatorPackageManager;
        this.catalogProcessor = catalogProcessor;
        this.lockdownStorage = lockdownStorage;
        this.scriptRetryService = scriptRetryServiceParameter;
    }

    @Override
    public ScriptResult execute(final String[] args) {

        // A mutable copy is needed because the flag is removed from it. args itself keeps the flag
        // and is what the listener receives.
        final List<String> pkgNames = new ArrayList<>(Arrays.asList(args));
        final boolean sendNotification = !pkgNames.isEmpty() && NOTIFY_FLAG.equalsIgnoreCase(pkgNames.get(0));

        if (sendNotification) {
            pkgNames.remove(0);
        }

        // Covers both an empty argument array and a lone -notify flag, and either one fails
        // without notifying.
        if (pkgNames.isEmpty()) {
            LOGGER.error("Invalid number of parameters for {}", NAME);
            return ScriptResult.FAILED;
        }

        final List<String> successes = new ArrayList<>();
        final List<String> failures = new ArrayList<>();
        for (String pkgName : pkgNames) {
            if (process(pkgName)) {
                successes.add(pkgName);
            } else {
                failures.add(pkgName);
            }
        }

        if (sendNotification) {
            scriptRetryService.onCommandWithArgs(ScriptCommand.WIPE_APPLICATION, args);
            // The task is queued after the loop, so both lists are complete before the reporter
            // reads them. When it actually runs is up to Pipeline.
            final SimpleTask<Void, Throwable> wipeApplicationTask = new SimpleTask<Void, Throwable>() { // NOSONAR
                @Override
                public void executeInternal() {
                    statusReporter.reportWipeApplicationStatus(successes, failures);
                }
            };
            pipeline.execute(wipeApplicationTask);
        }

        // OK is returned even if every package failed. Failures show only in the logs and, with
        // -notify, in the report.
        return ScriptResult.OK;
    }

    /**
     * Package-private so WipeApplicationUnsupportedCommand can override it. Returns true only when
     * ApplicationManager reports a successful wipe.
     */
    boolean process(final String packageName) {
        final String pkgName = StringUtils.normalize(packageName);

        // The guards run in order, and the first one that matches returns false without touching
        // the package.
        try {
            if (this.agentPackageName != null && this.agentPackageName.equals(pkgName)) {
                LOGGER.info("wiping the agent can cause unrecoverable errors and is not permitted.");
                return false;
            } else if (pkgName != null && authenticatorPackageManager.isAuthenticatorPackage(pkgName)) {
                LOGGER.info("do not wipe authenticator application");
                return false;
            } else if ("net.quaritor.snap".equals(pkgName) &&
                    (lockdownStorage.isSnapHomeScreen() || catalogProcessor.getSnapAppCount() > 0)) {
                LOGGER.info("Snap lockdown is active , abort wipe for {} ", pkgName);
                return false;
            } else if (applicationManager.wipeApplicationData(pkgName)) {
                LOGGER.info("Wiped '{}' data", pkgName);
                return true;
            } else {
                LOGGER.info("Failed to wipe '{}' data", pkgName);
                return false;
            }
        } catch (ManagerGenericException e) {
            LOGGER.error("Failed to wipe '{}' data!", pkgName, e);
            return false;
        }
    }
}
