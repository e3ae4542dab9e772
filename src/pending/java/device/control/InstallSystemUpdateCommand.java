/*
 * Script command install_system_update that passes its first positional argument, the update file
 * name, to SystemUpdateInstaller. Any of these failures is logged, sent on the bus as a
 * device-error warning carrying the exception message, and returns FAILED: a missing argument, an
 * installer result of false (turned into a PolicyException), or a RemoteException.
 */
package device.control;

import android.os.RemoteException;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.script.CommandLineArgs;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.update.SystemUpdateInstaller;
import app.util2.DeviceOperationException;

import comm.messages.LogEventType;

import ds.message.LogLevel;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallSystemUpdateCommand implements CommandRunner {

    public static final String INSTALL_UPDATE_COMMAND = "install_system_update";
    /**
     * The raw argument array must have at least one entry before it is parsed.
     */
    private static final int REQUIRED_ARG_COUNT = 1;

    private static final Logger logger = LoggerFactory.getLogger(InstallSystemUpdateCommand.class);

    private final MessageBus messageSender;
    private final SystemUpdateInstaller updateInstaller;

    @Inject
    public InstallSystemUpdateCommand(MessageBus messageSender, SystemUpdateInstaller updateInstaller) {
        this.messageSender = messageSender;
        this.updateInstaller = updateInstaller;
    }

    private static String getUpgradeFileName(CommandLineArgs args) throws DeviceOperationException {
        Optional<String> upgradeFilename = args.getPositionalArg(0);
        // Checked explicitly so an absent argument gives a DeviceOperationException with its own
        // message instead of Guava Optional.get() throwing IllegalStateException.
        if (!upgradeFilename.isPresent()) {
            throw new DeviceOperationException("Upgrade file name required for system update");
        }
        return upgradeFilename.get();
    }

    private void reportError(String msg) {
        messageSender.sendMessage(DsMessage.create(msg, LogEventType.DEVICE_ERROR, LogLevel.WARN));
    }

    private void installUpdate(String filePath) throws RemoteException, PolicyException {
        // A false return carries no detail, so it becomes a PolicyException that execute catches
        // like the other failures.
        if (!updateInstaller.installSystemUpdate(filePath)) {
            throw new PolicyException("failed to update system");
        }
    }

    private static void checkArgumentCount(String[] args) throws DeviceOperationException {
        if (args.length < REQUIRED_ARG_COUNT) {
            throw new DeviceOperationException("Not enough parameters for system update");
        }
    }

    @Override
    public ScriptResult execute(String[] args) {
        try {
            checkArgumentCount(args);

            CommandLineArgs cmdLineArgs = CommandLineArgs.parse(args);
            String fileName = getUpgradeFileName(cmdLineArgs);

            // The name is passed to the installer as given, with no path normalization or
            // existence check.
            installUpdate(fileName);
        } catch (DeviceOperationException | PolicyException | RemoteException e) {
            logger.error("", e);
            reportError(e.getMessage());
            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }
}
