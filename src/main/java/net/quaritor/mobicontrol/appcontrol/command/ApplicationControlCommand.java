/*
 * Runs the "appcontrol" script command. The first argument must be one of three flags. Admin mode
 * is switched to user mode, then the reporting processor's blacklist, whitelist or disable
 * operation runs, with the second argument loaded into a KeyValueStore. Bad input is logged,
 * reported on the message bus as an unsupported script command, and returned as FAILED.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import app.util2.KeyValueStore;

import strings.StringRetriever;

import strings.StringKey;

import app.text.Joiner2;

import java.util.Arrays;
import java.util.Set;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.appcontrol.ReportingAppControlProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import container.Container;

import ds.message.BusMessageFactory;

import comm.messages.LogEventType;

public class ApplicationControlCommand implements CommandRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationControlCommand.class);

    public static final String NAME = "appcontrol";
    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;

    private static final String PARAM_DISABLE = "-s";
    private static final String PARAM_BLACK_LIST = "-b";
    private static final String PARAM_WHITE_LIST = "-w";

    /**
     * The flags are lowercase, and execute lowercases the input before this lookup, so "-B" is
     * accepted. doExecute then compares ignoring case.
     */
    private static final Set<String> SUPPORTED_FLAGS = ImmutableSet.of(PARAM_DISABLE, PARAM_BLACK_LIST, PARAM_WHITE_LIST);

    private final ReportingAppControlProcessor reportingAppControlProcessor;
    private final AdminModeManager adminModeManager;
    private final MessageBus messageBus;
    private final BusMessageFactory dsMessageMaker;
    private final StringRetriever stringRetriever;

    @Inject
    ApplicationControlCommand(final ReportingAppControlProcessor reportingAppControlProcessor,
                              final AdminModeManager adminModeManager,
                              final MessageBus messageBus,
                              final BusMessageFactory dsMessageMaker,
                              final StringRetriever stringRetriever) {
        this.reportingAppControlProcessor = reportingAppControlProcessor;
        this.adminModeManager = adminModeManager;
        this.messageBus = messageBus;
        this.dsMessageMaker = dsMessageMaker;
        this.stringRetriever = stringRetriever;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        // The joined text is used only for logging. "<empty>" stands in when no arguments are
        // given.
        final String stringRepresentation =
                (args.length > 0) ? Joiner2.on(" ").join(Arrays.asList(args)) : "<empty>";

        LOGGER.info("{} {}", NAME, stringRepresentation);

        if (args.length >= ARGUMENTS_MINIMUM_LENGTH) {

            final String flag = args[0];
            // Array elements can be null, so the flag is checked before toLowerCase is called.
            if (flag != null && SUPPORTED_FLAGS.contains(flag.toLowerCase())) {
                // The switch to user mode happens before any list is applied and only for a
                // supported flag.
                if (adminModeManager.isAdminMode()) {
                    LOGGER.debug("switching to User Mode");
                    adminModeManager.enterUserMode();
                }

                doExecute(args);
                // OK is returned once a supported flag has been dispatched. doExecute passes no
                // outcome back.
                return ScriptResult.OK;
            }
        }

        // Reached for no arguments, a null first argument, or an unsupported flag such as "-x".
        final String msg = stringRetriever.getString(StringKey.INVALID_PARAMETERS_FOR_COMMAND, NAME);
        LOGGER.error(msg);
        messageBus.sendMessage(dsMessageMaker.createMessage(msg, LogEventType.SCRIPT_COMMAND_UNSUPPORTED));
        return ScriptResult.FAILED;
    }

    private void doExecute(final String[] args) {
        LOGGER.debug("begin");

        final String flag = args[0];

        // represents the given command, e.g. "appcontrol -b"
        final String appcontrol = NAME + " " + flag;

        // The second argument, or the id of an empty container when there is none, becomes the
        // store's content.
        final KeyValueStore keyValueStore = new KeyValueStore(getContainerPart(args));

        if (PARAM_BLACK_LIST.equalsIgnoreCase(flag)) {
            // The blacklist and disable operations receive the command text, for example
            // "appcontrol -b". The whitelist operation receives only the store.
            reportingAppControlProcessor.applyBlacklist(appcontrol, keyValueStore);
        } else if (PARAM_WHITE_LIST.equalsIgnoreCase(flag)) {
            reportingAppControlProcessor.applyWhitelist(keyValueStore);
        } else if (PARAM_DISABLE.equalsIgnoreCase(flag)) {
            reportingAppControlProcessor.disableBlacklistAndWhitelist(appcontrol, keyValueStore);
        }

        LOGGER.debug("end");
    }

    private static String getContainerPart(final String[] args) {
        // With a single argument, "appcontrol -w" for example, the id of an empty container is
        // used as the data.
        return (args.length > 1) ? args[1] : Container.empty().getId();
    }
}
