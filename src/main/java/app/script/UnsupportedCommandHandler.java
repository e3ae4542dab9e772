/*
 * Handles a script command with no registered implementation. It logs the whole descriptor at
 * debug level, logs the command name as an error, publishes a SCRIPT_COMMAND_UNSUPPORTED message
 * on the message bus, and returns FAILED in every case.
 */
package app.script;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;

public class UnsupportedCommandHandler implements ScriptCommandHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(UnsupportedCommandHandler.class);

    private final MessageBus reporter;
    private final BusMessageFactory statusFactory;

    @Inject
    public UnsupportedCommandHandler(MessageBus reporter, BusMessageFactory statusFactory) {
        this.reporter = reporter;
        this.statusFactory = statusFactory;
    }

    @Override
    public ScriptResult execute(ScriptCommandDescriptor scriptCommandDescriptor) {
        LOGGER.debug("- begin - scriptCommandDescriptor: {}", scriptCommandDescriptor);
        // getName lower-cases the first token, so the reported name is the lower-case form
        // whatever case the script used.
        String commandName = scriptCommandDescriptor.getName();
        LOGGER.error("- Unsupported script command : {}", commandName);
        reporter.sendMessage(statusFactory.createMessage(commandName, LogEventType.SCRIPT_COMMAND_UNSUPPORTED));

        return ScriptResult.FAILED;
    }
}
