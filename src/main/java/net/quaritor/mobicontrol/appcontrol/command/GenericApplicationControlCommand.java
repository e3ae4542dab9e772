/*
 * Runs a reduced "appcontrol" script command that accepts only -b and -s. It switches admin mode
 * to user mode, then passes the second argument, as a KeyValueStore, to the generic
 * program-control processor's apply or wipe operation.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import app.util2.Preconditions2;
import app.util2.KeyValueStore;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.appcontrol.GenericProgramControlProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericApplicationControlCommand implements CommandRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger(GenericApplicationControlCommand.class);

    public static final String NAME = "appcontrol";

    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;

    private static final String PARAM_DISABLE = "-s";
    private static final String PARAM_BLACK_LIST = "-b";

    private final GenericProgramControlProcessor appControlFeatureProcessor;
    private final AdminModeManager adminModeManager;

    @Inject
    GenericApplicationControlCommand(final GenericProgramControlProcessor appControlFeatureProcessor,
                                     final AdminModeManager adminModeManager) {

        // Fails fast on a null processor. adminModeManager is not checked here.
        Preconditions2.checkNotNullWithMessage(appControlFeatureProcessor, "appControlFeatureProcessor parameter can't be null.");

        this.appControlFeatureProcessor = appControlFeatureProcessor;
        this.adminModeManager = adminModeManager;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        ScriptResult result = ScriptResult.FAILED;
        // With no arguments the command fails before admin mode is touched.
        if (args.length < ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.error("Not enough parameters for {} command", NAME);
        } else {
            result = executeInternal(args);
        }
        return result;
    }

    private ScriptResult executeInternal(final String[] args) {
        final String option = args[0];

        // This runs before the flag is matched, so an unsupported flag such as "-w" still leaves
        // admin mode before FAILED is returned.
        if (adminModeManager.isAdminMode()) {
            LOGGER.debug("switching to User Mode..");
            adminModeManager.enterUserMode();
        }

        if (PARAM_BLACK_LIST.equalsIgnoreCase(option)) {
            return applyBlackList(new KeyValueStore(getDataParam(args)));
        } else if (PARAM_DISABLE.equalsIgnoreCase(option)) {
            return removeProgramRunControl(new KeyValueStore(getDataParam(args)));
        } else {
            LOGGER.error("Only -s and -b parameters are supported for {}", NAME);
            return ScriptResult.FAILED;
        }
    }

    private static String getDataParam(final String[] args) {
        String param = "";
        // A missing second argument is only logged. The store is then built from "", and the
        // operation still runs and returns OK.
        if (args.length > 1) {
            param = args[1];
        } else {
            LOGGER.error("Not enough parameters for {} command", NAME);
        }
        return param;
    }

    private ScriptResult applyBlackList(final KeyValueStore keyValueStore) {
        // OK is returned whatever the processor does. The call returns nothing to check.
        appControlFeatureProcessor.applyWithSettings(keyValueStore);
        return ScriptResult.OK;
    }

    private ScriptResult removeProgramRunControl(final KeyValueStore keyValueStore) {
        appControlFeatureProcessor.wipeWithSettings(keyValueStore);
        return ScriptResult.OK;
    }
}
