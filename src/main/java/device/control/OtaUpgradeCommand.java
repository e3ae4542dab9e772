/*
 * Script command that installs an OS image. execute checks the arguments, takes the image file
 * name from the first positional argument and the storage type from the filePathType option, then
 * calls the device SDK's osImageUpgrade. A nonzero result code becomes an error log and a warning
 * message on the bus. CommandLineArgs here is the imported app.script class, which shadows the
 * same-named class in this package.
 */
package device.control;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.CommandLineArgs;
import app.script.ScriptResult;
import app.script.ShebangException;
import app.util2.DeviceOperationException;
import comm.messages.LogEventType;
import ds.message.LogLevel;

import device.sdk.Control;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import otares.OtaStrings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtaUpgradeCommand implements CommandRunner {

    public static final String SYSTEM_UPDATE_COMMAND = "install_system_update";

    /**
     * Storage type values: 0 selects internal storage and 1 external, matching the check in
     * execute.
     */
    private static final int FILE_PATH_INTERNAL = 0;
    private static final String FILE_PATH_TYPE_KEY = "filePathType";
    private static final int FILE_PATH_EXTERNAL = 1;
    private static final Logger LOG = LoggerFactory.getLogger(OtaUpgradeCommand.class);
    private final MessageBus messageBus;
    private final Context context;

    @Inject
    public OtaUpgradeCommand(Context context,
                             MessageBus messageBus) {
        this.messageBus = messageBus;
        this.context = context;
    }

    /**
     * Named nonzero result codes of the upgrade call; from maps any unlisted code to UNKNOWN.
     */
    private enum OtaErrorCode {
        UNKNOWN(-1),
        SDCARD_NOT_MOUNTED(6),
        INVALID_FILENAME(7),
        TWO_OR_MORE_UPDATE_FILE(8),
        NOT_ENOUGH_BATTERY_LEVEL(9);

        private int code;

        OtaErrorCode(int code) {
            this.code = code;
        }

        static int getCode(OtaErrorCode code) {
            return code.code;
        }

        /**
         * Function is looking up for error codes
         */
        public static OtaErrorCode from(int code) {
            // Linear scan over the named codes, e.g. 8 maps to TWO_OR_MORE_UPDATE_FILE and 3 falls
            // through to UNKNOWN, while -1 matches UNKNOWN directly.
            for (OtaErrorCode errorCode : OtaErrorCode.values()) {
                if (errorCode.code == code) {
                    return errorCode;
                }
            }
            return UNKNOWN;
        }
    }
    private static OtaErrorCode toErrorCode(int ref) {
        return OtaErrorCode.from(ref);
    }

    private static String describeError(OtaErrorCode error) {
        switch (error) {
            case SDCARD_NOT_MOUNTED:
                return "SD card is not mounted";
            case INVALID_FILENAME:
                return "No valid file found with specified name";
            case TWO_OR_MORE_UPDATE_FILE:
                return "Multiple files found in the directory with specified name";
            case NOT_ENOUGH_BATTERY_LEVEL:
                return "Not enough battery capacity. We need an external power or over 20% of the battery capacity to upgrade the OS image";
            default:
                // Reached for UNKNOWN, whose stored code is -1, so the code actually returned does
                // not appear in this message.
                return "PointMobile OTA upgrade failed, Unknown error code : " + OtaErrorCode.getCode(error);
        }
    }

    private static String requireFileName(CommandLineArgs args) throws DeviceOperationException {
        Optional<String> result = args.getPositionalArg(0);
        if (!result.isPresent()) {
            throw new DeviceOperationException("OTA file name required for system update");
        }
        return result.get();
    }

    /**
     * An absent option reads as 0, which selects internal storage; a non-numeric value throws
     * NumberFormatException, which execute turns into FAILED.
     */
    private static int getIntArgument(CommandLineArgs args, String key) {
        Optional<String> result = args.getOption(key);
        if (!result.isPresent()) {
            return 0;
        }
        return Integer.parseInt(result.get());
    }

    private void handleResult(int ref) {
        if (ref != 0) {
            OtaErrorCode errorCode = toErrorCode(ref);
            // UNKNOWN is described here rather than through describeError, so the message carries
            // the code actually returned, e.g. 42 instead of -1.
            String errorMessage = errorCode == OtaErrorCode.UNKNOWN
                    ? "PointMobile OTA upgrade failed, Unknown error code : " + ref
                    : describeError(errorCode);
            LOG.error("failure message : {}", errorMessage);
            // Only failures reach the message bus; a successful upgrade is just logged.
            notifyFailure();
        } else {
            LOG.info(" OTA is successful");
        }
    }

    private void notifyFailure() {
        messageBus.sendMessage(DsMessage.create(context.getString(OtaStrings.otaFailed), LogEventType.DEVICE_ERROR, LogLevel.WARN));
    }

    private static void validateArgs(String[] args) throws DeviceOperationException {
        // Rejects only an empty array; a non-empty one may still lack a positional file name,
        // which requireFileName catches.
        if (args.length < 1) {
            throw new DeviceOperationException("Invalid number of parameters, Expecting ota file name and path type");
        }
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        try {
            validateArgs(args);
            CommandLineArgs cmdArgs = CommandLineArgs.parse(args);
            String otaFileName = requireFileName(cmdArgs);
            int filePathType = getIntArgument(cmdArgs, FILE_PATH_TYPE_KEY);
            // Any other value, e.g. filePathType 2, returns FAILED without calling the device SDK.
            if (filePathType == 0 || filePathType == 1) {
                // The upgrade result is reported inside handleResult, and execute returns OK
                // whatever code the upgrade gave back.
                handleResult(runOsImageUpgrade(filePathType, otaFileName));
            } else {
                LOG.warn("Invalid ota file path type, Expecting 0(Internal storage)/1(External storage)");
                return ScriptResult.FAILED;
            }
        } catch (NumberFormatException | DeviceOperationException exception) {
            LOG.error("", exception);
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }

    /**
     * Protected so a subclass can replace the SDK call; handleResult treats 0 as success and any
     * other value as an error code.
     */
    protected int runOsImageUpgrade(int filePathType, String otaFileName) {
        return Control.getInstance().osImageUpgrade(context, filePathType, otaFileName);
    }

}
