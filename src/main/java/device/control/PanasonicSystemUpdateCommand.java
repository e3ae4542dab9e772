/*
 * OTA command that adds a path-based OS upgrade on top of PanasonicOtaUpdateCommand. With more
 * than one argument it parses them, requires the first to be -o, and reads the file path from that
 * option. When the file exists and the battery is at least 60 percent, it sends the auto-start
 * broadcast. Every other case reports a failure and throws DeviceOperationException. With one
 * argument or none, the parent's startUpdate runs.
 */
package device.control;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;

import app.agent2.BatteryInfo;
import app.script.CommandLineArgs;
import app.util2.DeviceOperationException;

import java.io.File;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

public class PanasonicSystemUpdateCommand extends PanasonicOtaUpdateCommand {

    private static final String OUTPUT_FLAG = "-o";
    /**
     * Battery percentage needed before the upgrade starts. For example, a level of 59 fails the
     * check and 60 passes.
     */
    private static final int MIN_BATTERY_LEVEL = 60;
    private static final String AUTO_START_ACTION = "com.panasonic.mobile.settingsupdate.intent.action.AUTO_START_OSV";
    private static final Logger LOG = LoggerFactory.getLogger(PanasonicSystemUpdateCommand.class);
    private final Context context;
    private final BatteryInfo batteryMonitor;

    @Inject
    public PanasonicSystemUpdateCommand(final Context context,
                                        final MessageBus bus,
                                        final BatteryInfo batteryMonitor) {

        super(context, bus);
        this.context = context;
        this.batteryMonitor = batteryMonitor;
    }

    private static boolean isOutputFlag(final String[] args) {
        // Reads args[0] without a length check; startUpdate only gets here when there are at least
        // two arguments.
        return OUTPUT_FLAG.equalsIgnoreCase(args[0]);
    }

    private static String extractUpgradePath(final CommandLineArgs cli) throws DeviceOperationException {
        final Optional<String> path = cli.getOption(OUTPUT_FLAG);
        if (!path.isPresent()) {
            throw new DeviceOperationException("Upgrade file path required for system update");
        }
        return path.get();
    }

    private void runUpgrade(final String[] args, final CommandLineArgs cli) throws DeviceOperationException {
        // The -o check is on the first raw argument, matched case-insensitively, and does not
        // depend on the parsed options.
        if (isOutputFlag(args)) {
            final String path = extractUpgradePath(cli);
            // Both checks must pass, and the file check runs first. Either failure falls through
            // to the generic failure below.
            if (fileExists(path) && hasEnoughBattery()) {
                sendAutoStartBroadcast();
                return;
            }
        } else {
            reportFailure();
            throw new DeviceOperationException("Not a valid command");
        }
        reportFailure();
        throw new DeviceOperationException("Unable to start OS upgrade");
    }

    private void sendAutoStartBroadcast() {
        // Broadcasts AUTO_START_ACTION with no extras; the path is used only for the existence
        // check.
        context.sendBroadcast(new Intent(AUTO_START_ACTION));
    }

    @Override
    protected void startUpdate(final String[] args) throws DeviceOperationException {
        final CommandLineArgs cli;
        // Example: ["-o","/sdcard/update.zip"] takes the path-based route, while a single argument
        // goes to the parent.
        if (args.length > 1) {
            cli = parseArgs(args);
            runUpgrade(args, cli);
        } else {
            super.startUpdate(args);
        }
    }

    /**
     * Protected, like fileExists, so that a subclass can change the precondition checks.
     */
    protected boolean hasEnoughBattery() {
        final boolean hasEnough = batteryMonitor.getLevel() >= MIN_BATTERY_LEVEL;

        if (!hasEnough) {
            LOG.debug("Required minimum battery level for os upgrade is : {}, current battery level is : {}",
                    MIN_BATTERY_LEVEL, batteryMonitor.getLevel());
        }

        return hasEnough;
    }

    protected boolean fileExists(final String path) {
        final File file = new File(path);
        final boolean exists = file.exists();
        LOG.info("File exists: {}", exists);
        return  exists;
    }
}
