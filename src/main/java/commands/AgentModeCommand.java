/*
 * Runs as a script command that asks the admin mode manager which mode is active. It looks up the
 * matching localized text through the string retriever and sends it on the message bus as an
 * INFO-level custom message. It also writes the same text to the debug log. The arguments are
 * never read, and the method returns OK on every path that completes.
 */
package commands;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeManager;

import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import strings.StringKey;
import strings.StringRetriever;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Display which mode (admin mode or user mode) agent currently runs.
 */
public class AgentModeCommand implements CommandRunner {
    /**
     * Command name.
     */
    public static final String NAME = "agent_mode";

    private static final Logger LOGGER = LoggerFactory.getLogger(AgentModeCommand.class);

    private final MessageBus messageBus;
    private final AdminModeManager adminModeManager;

    private final StringRetriever stringRetriever;
    private final BusMessageFactory messageMaker;

    @Inject
    public AgentModeCommand(final MessageBus messageBus,
                            final AdminModeManager adminModeManager,
                            final StringRetriever stringRetriever,
                            final BusMessageFactory messageMaker) {
        this.messageBus = messageBus;
        this.adminModeManager = adminModeManager;
        this.stringRetriever = stringRetriever;
        this.messageMaker = messageMaker;
    }

    private void showMessage(final String message) {
        // The message factory wraps the text as a CUSTOM_MESSAGE event with INFO level before the
        // bus sends it.
        messageBus.send(messageMaker.createMessageWithLevel(message, LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));
    }

    @Override
    public ScriptResult execute(final String[] args) throws ShebangException {

        // The two branches differ only in the string key: ADMINISTRATOR_MODE when admin mode is
        // on, USER_MODE otherwise.
        if (adminModeManager.isAdminMode()) {
            final String message = stringRetriever.getString(StringKey.ADMINISTRATOR_MODE);
            showMessage(message);
            LOGGER.debug("{}", message);
        } else {
            final String message = stringRetriever.getString(StringKey.USER_MODE);
            showMessage(message);
            LOGGER.debug("{}", message);
        }

        return ScriptResult.OK;
    }
}
