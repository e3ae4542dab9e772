/*
 * Starts an over-the-air update from a file path given as a script argument, then handles the
 * updater's progress and error messages on a handler. The constructor builds an
 * UpdateMessageHandler on the injected handler's looper, and execute passes it to
 * OtaUpdater.startUpdate. Later messages are logged by code, and error codes are also published to
 * the message bus as device-error warnings.
 */
package device.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.ota.OtaUpdater;
import app.script.CommandRunner;
import app.script.ScriptResult;
import comm.messages.LogEventType;
import ds.message.LogLevel;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EloSystemUpdateCommand implements CommandRunner {
    public static final String SYSTEM_UPDATE_COMMAND = "install_system_update";

    private static final Logger LOGGER = LoggerFactory.getLogger(EloSystemUpdateCommand.class);

    private final Context context;
    private final MessageBus dsMessenger;
    private final Handler handler;

    @Inject
    EloSystemUpdateCommand(final Context context, final MessageBus dsMessenger, final Handler handler) {
        this.context = context;
        this.dsMessenger = dsMessenger;
        // Only the looper of the injected handler is used, so update messages arrive on that
        // thread but are dispatched to UpdateMessageHandler.
        this.handler = new UpdateMessageHandler(handler.getLooper());
    }

    /**
     * Package-private and non-final, so a subclass can replace the updater call.
     */
    void applyUpdate(final Context context, final String filePath, final Handler handler) {
        OtaUpdater.startUpdate(context, filePath, handler);
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        // With no arguments, an empty path is passed on. The command returns OK once the update is
        // started, because later outcomes arrive only through the handler.
        final String filePath = (arguments.length > 0) ? arguments[0] : "";
        applyUpdate(context, filePath, handler);
        return ScriptResult.OK;
    }

    public class UpdateMessageHandler extends Handler {

        UpdateMessageHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // The payload is read from the message bundle under the decimal text of the code, so a
            // message with what 31 is read under the key "31".
            final String value = msg.getData().getString(Integer.toString(msg.what));

            // message codes reported by the OTA updater
            switch (msg.what) {
                case 10:
                    LOGGER.debug("Verify sign success := {}", value);
                    break;

                case 11:
                case 13:
                case 30:
                    // These codes publish the value as a DEVICE_ERROR at WARN level and also log
                    // it; the other codes are only logged.
                    reportApplyError(EloSystemUpdateCommand.this, value);
                    break;

                case 31:
                    LOGGER.debug("OTA apply file progress := {}", value);
                    break;

                case 12:
                    LOGGER.debug("Verify sign percentage := {}", value);
                    break;

                default:
                    LOGGER.error("Unrecognized message. value:= {}", value);
                    break;
            }
        }
    }
    private void reportError(final String errorMsg) {
        dsMessenger.publish(DsMessage.create(errorMsg, LogEventType.DEVICE_ERROR, LogLevel.WARN));
        LOGGER.error("ELO Touch OTA apply error := {}", errorMsg);
    }

    /**
     * Static bridge that lets code holding a command instance reach the private reportError.
     */
    static void reportApplyError(final EloSystemUpdateCommand eloSystemUpdateCommand, final String errorMsg) {
        eloSystemUpdateCommand.reportError(errorMsg);
    }

    static Logger getLogger() {
        return LOGGER;
    }

}
