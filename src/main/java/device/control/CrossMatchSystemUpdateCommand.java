/*
 * Script command that starts an OTA system-update activity with a file path taken from the command
 * line, and a bus subscriber that reports failed updates. execute checks the arguments, parses
 * them and reads the first positional argument as the path. It then launches
 * CrossMatchOtaSupportActivity with that path as an extra. When the bus delivers the OTA failure
 * action, onUpdateFailed logs the failure text carried in the message and sends a warning-level
 * device-error message.
 */
package device.control;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.script.CommandLineArgs;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;
import app.util2.DeviceOperationException;

import comm.messages.LogEventType;

import ds.message.LogLevel;

import net.quaritor.mobicontrol.device.CrossMatchOtaSupportActivity;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import otares.OtaStrings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class CrossMatchSystemUpdateCommand implements CommandRunner {

    /**
     * Script command name; it is the same string DatalogicSystemUpdateCommand uses for its own
     * install command.
     */
    public static final String INSTALL_ACTION = "install_system_update";
    /**
     * Intent extra key that carries the update path to the installer activity.
     */
    public static final String FILE_PATH_EXTRA = "filePath";
    private static final int DEFAULT_PRIORITY = 1;
    private static final Logger LOG = LoggerFactory.getLogger(CrossMatchSystemUpdateCommand.class);

    private final Context context;

    private final MessageBus messageSender;

    @Inject
    public CrossMatchSystemUpdateCommand(final Context context, final MessageBus messageSender) {

        this.context = context;
        this.messageSender = messageSender;
    }

    private Intent createIntent(final String upgradePath) {
        final Intent intent = new Intent(context, CrossMatchOtaSupportActivity.class);
        // NEW_TASK is needed because the activity is started from a context that is not itself an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FILE_PATH_EXTRA, upgradePath);
        return intent;
    }

    /**
     * The path is the first positional argument; when it is absent the command fails with a
     * DeviceOperationException.
     */
    private static String extractPath(final CommandLineArgs commandLine) throws DeviceOperationException {
        final Optional<String> path = commandLine.getPositionalArg(0);
        if (!path.isPresent()) {
            throw new DeviceOperationException("Upgrade path required for system update");
        }
        return path.get();
    }

    private void notifyFailure() {
        // The localized OTA-failure text is sent at WARN level with the DEVICE_ERROR event type.
        messageSender.send(DsMessage.create(context.getString(OtaStrings.otaFailed), LogEventType.DEVICE_ERROR, LogLevel.WARN));
    }

    private static void checkArgs(final String[] args) throws DeviceOperationException {
        // An empty argument array fails here, before CommandLineArgs.parse is ever called.
        if (args.length < 1) {
            throw new DeviceOperationException("Not enough parameters for system update");
        }
    }

    /**
     * Receives the OTA failure broadcast through the message bus, with an empty action filter.
     */
    @Subscriptions({
            @Subscription(action = "", value = "net.quaritor.mobicontrol.crossmatch.OTA_FAILURE")
    })
    public void onUpdateFailed(final Message2 message) {
        // The failure detail is read from the message data under the OTA_FAILURE_MESSAGE key.
        final String updateStatus = message.getData().getString("OTA_FAILURE_MESSAGE");
        LOG.error("{}", updateStatus);
        notifyFailure();
    }

    @Override
    public ScriptResult execute(final String[] args) throws ShebangException {
        // Each validation failure arrives as a DeviceOperationException and turns into
        // ScriptResult.FAILED. OK means only that the activity was started, not that the update
        // went through.
        try {
            checkArgs(args);
            final CommandLineArgs cli = CommandLineArgs.parse(args);
            final String upgradePath = extractPath(cli);
            launchInstaller(upgradePath);
        } catch (DeviceOperationException e) {
            LOG.error("ParseException: {}", e.getMessage(), e);
            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }

    /**
     * The only step that touches the platform; protected so that a subclass can change how the
     * installer is started.
     */
    protected void launchInstaller(final String upgradePath) {
        context.startActivity(createIntent(upgradePath));
    }
}
