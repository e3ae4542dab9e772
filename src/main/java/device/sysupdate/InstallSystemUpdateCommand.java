/*
 * Script command that asks the Settings package to install a system update by broadcast. execute
 * first requires a healthy battery reading at or above MIN_BATTERY_LEVEL. It then takes an
 * optional file path from the first argument and checks through FileStoreApi that it can be read.
 * Finally it sends a foreground broadcast carrying the path as an extra. The command returns OK
 * once the broadcast is sent, without waiting for the install.
 */
package device.sysupdate;

import app.agent2.BatteryInfo;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.script.CommandRunner;
import app.script.ScriptResult;

import app.storage2.FileStoreApi;

public final class InstallSystemUpdateCommand implements CommandRunner {
    private static final String EXTRA_PATH = "path";
    private static final String SETTINGS_PACKAGE = "com.android.settings";
    private static final int LEVEL_ONE = 1;
    private static final String UPDATE_ACTION = "com.chengwei.UPDATE_SYSTEM";
    public static final String COMMAND_NAME = "install_system_update";
    public static final int FILE_PATH_ARG_INDEX = 0;
    public static final int MIN_BATTERY_LEVEL = 30;
    public static final Companion Companion = new Companion(null);
    private static final Logger logger;
    private final Context context;
    private final BatteryInfo batteryInfo;
    /**
     * Used only to check that the path argument can be read.
     */
    private final FileStoreApi fileSystem;

    static {
        Logger slf4jLogger = LoggerFactory.getLogger(InstallSystemUpdateCommand.class);
        Intrinsics.checkNotNullExpressionValue(slf4jLogger, "getLogger(...)");
        logger = slf4jLogger;
    }

    @Inject
    public InstallSystemUpdateCommand(Context context, BatteryInfo batteryInfo, FileStoreApi fileSystem) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(batteryInfo, "batteryInfo");
        Intrinsics.checkNotNullParameter(fileSystem, "fileSystem");
        this.context = context;
        this.batteryInfo = batteryInfo;
        this.fileSystem = fileSystem;
    }

    /**
     * The threshold is inclusive: a level of 30 passes, 29 fails. The level is read from the current
     * battery broadcast first (isHealthy), as the battery's other readers do; without one it fails.
     */
    private final boolean hasEnoughBattery() {
        return this.batteryInfo.isHealthy() && this.batteryInfo.getLevel() >= MIN_BATTERY_LEVEL;
    }

    /**
     * setFlags replaces any existing flags with FLAG_RECEIVER_FOREGROUND, and setPackage limits
     * delivery to receivers in com.android.settings.
     */
    private final void sendInstallBroadcast(String path) {
        Intent intent = new Intent();
        intent.setAction(UPDATE_ACTION);
        intent.putExtra(EXTRA_PATH, path);
        intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.setPackage(SETTINGS_PACKAGE);
        this.context.sendBroadcast(intent);
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        Intrinsics.checkNotNullParameter(arguments, "arguments");
        // The battery check comes before any argument is looked at, so a low battery gives FAILED
        // even when the path is also unreadable.
        if (!hasEnoughBattery()) {
            logger.debug("Required minimum battery level for os upgrade is : {}, current battery level is : {}",
                    Integer.valueOf(MIN_BATTERY_LEVEL), Integer.valueOf(this.batteryInfo.getLevel()));
            ScriptResult result = ScriptResult.FAILED;
            Intrinsics.checkNotNullExpressionValue(result, "FAILED");
            return result;
        }
        String path;
        // With no arguments the path stays null and the broadcast is still sent, carrying a null
        // path extra; any arguments after the first are ignored.
        if (arguments.length >= 1) {
            path = arguments[0];
            // An unreadable path stops the command before anything is broadcast.
            if (!this.fileSystem.canRead(path)) {
                logger.error("File not exist.");
                ScriptResult result = ScriptResult.FAILED;
                Intrinsics.checkNotNullExpressionValue(result, "FAILED");
                return result;
            }
        } else {
            path = null;
        }
        sendInstallBroadcast(path);
        ScriptResult result = ScriptResult.OK;
        Intrinsics.checkNotNullExpressionValue(result, "OK");
        return result;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
