/*
 * Handles the eSIM policy script command. execute requires at least three arguments and lets
 * ESimPolicyParameters parse the full array. It then lowercases the first argument and dispatches
 * it as an action name to the eSIM action sink. Adding passes the activation code and a
 * switch-after-download value, while removing passes only the activation code. Every FAILED
 * outcome both logs locally and posts a localized invalid-parameters error on the message bus.
 */
package commands;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.esim.ESimActionSink;
import app.esim.ESimCommand;
import app.esim.ESimPolicyParameters;
import app.script.CommandRunner;
import app.script.ScriptResult;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import app.messagebus.MessageBus;
import strings.StringKey;
import strings.StringRetriever;

public final class EsimPolicyCommand implements CommandRunner {

    public static final String COMMAND_NAME = "esim_policy";

    private static final int MIN_ARG_COUNT = 3;

    public static final Companion COMPANION = new Companion(null);

    private static final Logger LOG = LoggerFactory.getLogger(EsimPolicyCommand.class);

    private final ESimActionSink esimProcessor;

    private final StringRetriever stringRetriever;

    private final BusMessageFactory dsMessageMaker;

    private final MessageBus messageBus;

    @Inject
    public EsimPolicyCommand(ESimActionSink esimProcessor, StringRetriever stringRetriever,
                             BusMessageFactory dsMessageMaker, MessageBus messageBus) {
        Intrinsics.checkNotNullParameter(esimProcessor, "processor");
        Intrinsics.checkNotNullParameter(stringRetriever, "stringRetriever");
        Intrinsics.checkNotNullParameter(dsMessageMaker, "dsMessageMaker");
        Intrinsics.checkNotNullParameter(messageBus, "messageBus");
        this.esimProcessor = esimProcessor;
        this.stringRetriever = stringRetriever;
        this.dsMessageMaker = dsMessageMaker;
        this.messageBus = messageBus;
    }

    /**
     * Action names are compared exactly against each ESimCommand's action name, so the caller must
     * pass an already-lowercased value. Any name other than the add or remove action is reported
     * as invalid and fails.
     */
    private ScriptResult handleAction(String actionType, ESimPolicyParameters params) {

        if (Intrinsics.areEqual(actionType, ESimCommand.ADD_ESIM.getActionName())) {
            esimProcessor.onActivate(
                    params.getActivationCodeValue(),
                    params.getSwitchAfterDownloadValue()
            );
        } else if (Intrinsics.areEqual(actionType, ESimCommand.REMOVE_ESIM.getActionName())) {
            esimProcessor.onRemove(params.getActivationCodeValue());
        } else {
            LOG.error("Command not supported: {}", actionType);
            reportInvalidParameters();
            ScriptResult scriptResult = ScriptResult.FAILED;
            Intrinsics.checkNotNullExpressionValue(scriptResult, "FAILED");
            return scriptResult;
        }

        LOG.debug("Completed {} command", COMMAND_NAME);
        ScriptResult scriptResult2 = ScriptResult.OK;
        Intrinsics.checkNotNullExpressionValue(scriptResult2, "OK");
        return scriptResult2;
    }

    /**
     * Looks up the localized invalid-parameters text for this command name and posts it as an
     * ERROR-level custom message, so the failure is visible beyond the local log.
     */
    private void reportInvalidParameters() {
        String string = stringRetriever.getString(StringKey.INVALID_PARAMETERS_FOR_COMMAND, COMMAND_NAME);
        messageBus.post(dsMessageMaker.createMessageWithLevel(string, LogEventType.CUSTOM_MESSAGE, LogLevel.ERROR));
    }


    @Override
    public ScriptResult execute(String[] commandArguments) {
        Intrinsics.checkNotNullParameter(commandArguments, "arguments");
        Logger logger = LOG;
        String commandName = COMMAND_NAME;
        String arrays = Arrays.toString(commandArguments);
        Intrinsics.checkNotNullExpressionValue(arrays, "toString(...)");
        logger.debug("Executing {} {}", commandName, arrays);
        // Fewer than three arguments fail before parsing, so the parser is only ever given arrays
        // of length three or more.
        if (commandArguments.length < MIN_ARG_COUNT) {
            String arrays2 = Arrays.toString(commandArguments);
            Intrinsics.checkNotNullExpressionValue(arrays2, "toString(...)");
            logger.error("Not enough parameters for {}: {}", COMMAND_NAME, arrays2);
            reportInvalidParameters();
            ScriptResult scriptResult = ScriptResult.FAILED;
            Intrinsics.checkNotNullExpressionValue(scriptResult, "FAILED");
            return scriptResult;
        }
        ESimPolicyParameters params = ESimPolicyParameters.Companion.parse(commandArguments);
        // A null result from parse means the arguments did not form valid parameters. This is
        // checked before the action name, so an unknown action with parseable parameters still
        // reaches handleAction and fails there.
        if (params == null) {
            String arrays3 = Arrays.toString(commandArguments);
            Intrinsics.checkNotNullExpressionValue(arrays3, "toString(...)");
            logger.error("Invalid params: {}", arrays3);
            reportInvalidParameters();
            ScriptResult scriptResult2 = ScriptResult.FAILED;
            Intrinsics.checkNotNullExpressionValue(scriptResult2, "FAILED");
            return scriptResult2;
        }
        // Locale.ROOT keeps the lowercasing independent of the default locale, so "REMOVE" and
        // "Remove" map to the same string before comparison.
        String actionType = commandArguments[0].toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(actionType, "toLowerCase(...)");
        return handleAction(actionType, params);


    }

    /**
     * Stateless holder whose only members are its constructors.
     */
    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
