/*
 * Base for script commands that checks a minimum argument count and then hands off to a subclass's
 * runCommand, turning its boolean into OK or FAILED. When there are too few arguments, it logs the
 * usage and sends an error event-log notification that carries the device id. Subclasses supply
 * the name and usage text for that report.
 */
package commands;

import app.agent2.PhoneIdentifiers;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;
import comm.messages.CommMessageSender;
import comm.messages.LogEventType;
import comm.messages.NotifyMessage;
import comm.messages.NotifyType;
import ds.message.LogLevel;
import net.quaritor.comm.CommMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseScriptCommand implements CommandRunner {
    protected static final int TIMEOUT_MS = 120000;

    private static final Logger LOG = LoggerFactory.getLogger(BaseScriptCommand.class);

    private final CommMessageSender commandSender;
    private final PhoneIdentifiers idGenerator;
    private final int argCount;

    public BaseScriptCommand(final CommMessageSender commandSender,
                             final PhoneIdentifiers idGenerator,
                             final int argCount) {
        this.commandSender = commandSender;
        this.idGenerator = idGenerator;
        this.argCount = argCount;
    }

    /**
     * Builds an EVENT_LOG notify message tagged with this device's id and the integer form of the
     * level, marks it as a request, and sends it through the shared sender.
     */
    protected void reportEvent(final String message, final LogEventType logEventType, final LogLevel logLevel) {
        final String idnt = idGenerator.getDeviceId();
        final CommMsg notifyMsg = new NotifyMessage(message, idnt, logEventType, NotifyType.EVENT_LOG, logLevel.toInt());
        notifyMsg.setRequestFlag();
        commandSender.send(notifyMsg);
    }

    @Override
    public ScriptResult execute(final String[] args) throws ShebangException {
        // argCount is a minimum, so extra arguments pass; for example, argCount 2 rejects one
        // argument but accepts three.
        if (args.length < argCount) {
            LOG.error("usage: {}", getUsage());
            // The failure is both logged locally and reported to the server, and runCommand is
            // never called.
            reportEvent(String.format("%s command has %d or more arguments: %s", getName(), argCount, getUsage()), LogEventType.DEVICE_ERROR, LogLevel.ERROR);
            return ScriptResult.FAILED;
        }

        LOG.info("begin");

        return (runCommand(args)) ? ScriptResult.OK : ScriptResult.FAILED;
    }

    protected abstract boolean runCommand(final String[] args);

    protected abstract String getName();

    protected abstract String getUsage();
}
