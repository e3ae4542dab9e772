/*
 * Starts a vendor OTA update by launching the vendor OTA activity with an update file path taken
 * from the first positional script argument. execute checks that at least one argument exists,
 * parses the arguments and launches the activity. Any DeviceOperationException along the way is
 * logged and becomes FAILED. The outcome arrives later: the class is a bus subscriber, and a
 * failure result message is logged and reported on the bus as a localized device error.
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
import app.script.CommandRunner;
import app.script.CommandLineArgs;
import app.script.ScriptResult;
import app.util2.DeviceOperationException;

import comm.messages.LogEventType;

import ds.message.LogLevel;

import net.quaritor.mobicontrol.device.StartPanasonicOTAActivity;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import otares.OtaStrings;

@Subscriber
public class PanasonicOtaUpdateCommand implements CommandRunner {
    protected static final String INSTALL_UPDATE_COMMAND = "install_system_update";
    protected static final int UPDATE_TYPE = 1;
    protected static final String UPDATE_FILE_KEY = "update_file_key";
    private static final Logger LOG = LoggerFactory.getLogger(PanasonicOtaUpdateCommand.class);
    private final Context context;
    private final MessageBus messageSender;

    @Inject
    public PanasonicOtaUpdateCommand(final Context context, final MessageBus messageSender) {
        this.context = context;
        this.messageSender = messageSender;
    }

    /**
     * Protected so a subclass can change how the raw arguments are parsed.
     */
    protected CommandLineArgs parseArgs(final String[] args) throws DeviceOperationException {
        return CommandLineArgs.parse(args);
    }

    /**
     * Throws when parsing yields no argument at position 0, even though checkParams already saw a
     * non-empty array.
     */
    private static String getUpdatePath(final CommandLineArgs arguments) throws DeviceOperationException {
        final Optional<String> result = arguments.getPositionalArg(0);

        if (!result.isPresent()) {
            throw new DeviceOperationException("Upgrade path required for system update");
        }

        return result.get();
    }

    /**
     * Sends the localized otaFailed text, not the device's own failure text, as a DEVICE_ERROR
     * event at WARN level.
     */
    protected void reportFailure() {
        messageSender.sendMessage(DsMessage.create(context.getString(OtaStrings.otaFailed),
                LogEventType.DEVICE_ERROR, LogLevel.WARN));
    }

    private void launchUpdate(final String path) {
        Intent intent = new Intent(context, StartPanasonicOTAActivity.class);
        // Lets startActivity work from a non-activity context; setPackage keeps the intent inside
        // this app's own package.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(UPDATE_FILE_KEY, path);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    private static void checkParams(final String[] args) throws DeviceOperationException {
        if (args.length < 1) {
            throw new DeviceOperationException("Not enough parameters for system update");
        }
    }

    /**
     * Runs for each bus message with the OTA result action; the failure text is read from the
     * OTA_FAILURE_MESSAGE extra and is only logged.
     */
    @Subscriptions(@Subscription(action = "", value = "net.quaritor.mobicontrol.OTA_RESULT"))
    public void onOtaFailure(final Message2 message2) {
        final String errorMessage = message2.getExtras().getString("OTA_FAILURE_MESSAGE");

        LOG.error(errorMessage);

        reportFailure();
    }

    @Override
    public ScriptResult execute(String[] args) {
        try {
            checkParams(args);
            startUpdate(args);
        } catch (final DeviceOperationException e) {
            LOG.error("Failed to update package", e);
            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }

    protected void startUpdate(String[] args) throws DeviceOperationException {
        CommandLineArgs parsedArgs = parseArgs(args);
        String path = getUpdatePath(parsedArgs);

        launchUpdate(path);
    }

}
