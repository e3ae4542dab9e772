/*
 * Script command that drives an OTA system update through OtaUpdater. With no argument it starts
 * applying the update; with "status" it checks status against a build.prop file on external
 * storage; with "verify" it checks the package signature. Each OtaUpdater call gets the same
 * OtaMessageHandler, so results come back later as Android messages on the looper of the injected
 * Handler. That handler logs progress and success codes at debug level and sends failure codes to
 * the message bus as device errors.
 */
package device.control;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.ota2.OtaUpdater;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import comm.messages.LogEventType;

import ds.message.LogLevel;

import java.io.File;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtaUpdateCommand implements CommandRunner {
    public static final String INSTALL_UPDATE_COMMAND = "install_system_update";
    private static final Logger LOG = LoggerFactory.getLogger(OtaUpdateCommand.class);
    private static final String VERIFY_PARAM = "verify";
    private static final String STATUS_PARAM = "status";
    /**
     * Read once when the class loads, and the prop path below is built from it; for example, an
     * external root of /sdcard gives /sdcard/ota/build.prop.
     */
    private static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().toString();
    private static final String BUILD_PROP_PATH = EXTERNAL_STORAGE_PATH + "/ota/build.prop";
    private final Context context;
    private final MessageBus messageSender;
    private final Handler handler;

    @Inject
    public OtaUpdateCommand(final Context context, final MessageBus messageSender,
                            final Handler handler) {
        this.context = context;
        this.messageSender = messageSender;
        // Only the looper of the injected handler is used; messages are handled by the inner
        // OtaMessageHandler on that looper's thread.
        this.handler = new OtaMessageHandler(handler.getLooper());
    }

    private void startCheck() {
        OtaUpdater.applyUpdate(context, handler);
    }

    private void requestStatus(String uri) {
        OtaUpdater.checkOtaStatus(context, uri, handler);
    }

    /**
     * The match is case sensitive. Any action other than the two known words is sent to the bus as
     * an error and yields FAILED.
     */
    private ScriptResult dispatchParam(final String action) {
        if (STATUS_PARAM.equals(action)) {
            requestStatus(getStatusUri());
        } else if (VERIFY_PARAM.equals(action)) {
            verifySignature();
        } else {
            LOG.error("Invalid parameter {}", action);
            reportError("Invalid parameter");
            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }

    private static String getStatusUri() {
        final Uri uri = Uri.fromFile(new File(BUILD_PROP_PATH));

        return uri.toString();
    }

    /**
     * Sends the text as a DEVICE_ERROR event at WARN level, then logs it locally.
     */
    private void reportError(String messageToReport) {
        messageSender.sendMessage(DsMessage.create(messageToReport,
                LogEventType.DEVICE_ERROR, LogLevel.WARN));

        LOG.error("error :  {}", messageToReport);
    }

    private void verifySignature() {
        OtaUpdater.verifyPackage(context, handler);
    }

    @Override
    public ScriptResult execute(final String[] args) throws ShebangException {
        // Only the first argument is read. OK means the request was handed to OtaUpdater, not that
        // the update finished.
        if (args.length > 0) {
            return dispatchParam(args[0]);
        }
        startCheck();

        return ScriptResult.OK;
    }

    public class OtaMessageHandler extends Handler {
        public OtaMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // The payload text is stored under the message code written as text; for example, a
            // message whose what is 21 carries its text under key "21".
            String key = Integer.toString(msg.what);
            String data = bundle.getString(key);
            switch (msg.what) {
                case 10:
                    getLogger().debug("Verify sign success := {}", data);
                    break;
                // Failure codes are reported as device errors
                case 11:
                case 13:
                case 23:
                case 30:
                    forwardMessage(OtaUpdateCommand.this, data);
                    break;
                case 12:
                    getLogger().debug("Verify sign percentage := {}", data);
                    break;
                case 20:
                    getLogger().debug("OTA check : Version is old := {}", data);

                    break;
                case 21:
                    getLogger().debug("OTA Check : Version is new := {}", data);
                    break;
                case 22:
                    getLogger().debug("OTA Check : Version is same  := {}", data);
                    break;
                case 31:
                    getLogger().debug("OTA apply file progress := {}", data);
                    break;
                // Unknown codes are only logged at error level and are not sent to the bus.
                default:
                    getLogger().error("Unrecognized log value:= {}", data);
            }
        }
    }

    static void forwardMessage(OtaUpdateCommand otaUpdateCommand, String errorMessage) {
        otaUpdateCommand.reportError(errorMessage);
    }

    static Logger getLogger() {
        return LOG;
    }
}
