/*
 * Handles the restart script command on top of WipeDeviceCommand. execute first gives the
 * arguments to the parent reset handling, and it returns at once when that handling asks for a
 * restart. Otherwise it checks the arguments, confirms that the scheduler can reboot, sends a WARN
 * notice on the message bus and schedules the reboot with a parsed delay. Any other outcome
 * returns FAILED.
 */
package device.control;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import audit.AuditSink;
import comm.messages.LogEventType;
import app.messagebus.MessageBus;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import app.script.ScriptResult;
import strings.StringKey;
import strings.StringRetriever;

/**
 * Handler class for the reset command.
 */
public class RestartCommand extends WipeDeviceCommand {

    public static final String RESTART_NOT_SUPPORTED_MESSAGE = "Restart command is not supported";

    private final static Logger LOG = LoggerFactory.getLogger(RestartCommand.class);
    private final MessageBus responder;
    private final DeviceActionScheduler restartSupport;
    private final BusMessageFactory messageFactory2;
    private final StringRetriever commandEventSource;

    @Inject
    RestartCommand(final MessageBus responder
            , final DeviceActionScheduler restartSupport
            , final DeviceResetScheduler deviceResetScheduler
            , final DevicePolicyManagerHandler devicePolicyManagerHandler
            , final AuditSink auditLog
            , StringRetriever commandEventSource, BusMessageFactory messageFactory) {
        super(responder, deviceResetScheduler, devicePolicyManagerHandler, auditLog, commandEventSource, messageFactory);
        this.restartSupport = restartSupport;
        this.responder = responder;
        this.commandEventSource = commandEventSource;
        messageFactory2 = messageFactory;
    }

    /**
     * Accepts an empty array or up to four arguments whose first is "/" plus a reset type's
     * parameter name, or "/delay". For example, {"/delay", "10"} passes, and five arguments fail
     * whatever their content.
     */
    public static boolean isValidResetArgs(String[] args) {
        if (args.length == 0) {
            return true;
        }
        if (args.length > 4) {
            return false;
        }
        return ("/" +
                ResetType.SOFT_RESET.getParamName()).equals(args[0]) ||
               ("/" +
                ResetType.HARD_RESET.getParamName()).equals(args[0]) ||
                "/delay".equals(args[0]);
    }

    private void sendRestart(final String[] args) {
        // The delay is read with parseIntParam from the parent, with 5 as the fallback value
        // passed to it.
        final int restartDelay = parseIntParam(args, "delay", 5);
        responder.send(messageFactory2
                .createMessageWithLevel(commandEventSource.getString(StringKey.RESET_COMMAND_RECEIVED),
                                        LogEventType.CUSTOM_MESSAGE,
                                        LogLevel.WARN));
        // The notice is sent before scheduling, so it goes out even if the reboot itself never
        // happens.
        restartSupport.scheduleReboot("Device restart requested by MobiControl", restartDelay);
    }

    @Override
    public ScriptResult execute(String[] args) {
        // The parent handles the actual reset; only its OK_NEEDS_RESTART result skips the restart
        // logic here.
        ScriptResult resetResult = super.execute(args);
        if (resetResult == ScriptResult.OK_NEEDS_RESTART) {
            return ScriptResult.OK_NEEDS_RESTART;
        }

        if (isValidResetArgs(args)) {
            // Valid arguments still fail when the scheduler cannot reboot; a fixed message goes on
            // the bus instead of the received notice.
            if (!restartSupport.canReboot()) {
                LOG.warn("Device Restart is Not supported");
                responder.send(messageFactory2
                                       .createMessageWithLevel(RESTART_NOT_SUPPORTED_MESSAGE,
                                                               LogEventType.CUSTOM_MESSAGE,
                                                               LogLevel.WARN));
                return ScriptResult.FAILED;
            }
            sendRestart(args);
        } else {
            // args is not empty here, because isValidResetArgs accepts an empty array, so args[0]
            // is always present.
            LOG.warn("Not supported reset type: {}", args[0]);
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK_NEEDS_RESTART;
    }

}
