/*
 * Script command that asks the vendor's system-update service to install an update file. execute
 * checks that there is at least one argument, parses them, and takes the first positional argument
 * as the file path. Two optional integer options give the reset type and the force-update type,
 * and each defaults to 0 when missing. The values go into an explicit-component intent handed to
 * startService. Any exception along the way is logged and returns FAILED.
 */
package device.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.script.CommandLineArgs;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.util2.DeviceOperationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatalogicSystemUpdateCommand implements CommandRunner {

    /**
     * Defaults used when the resetType and forceUpdateType options are not given.
     */
    private static final int DEFAULT_RESET_TYPE = 0;
    private static final int DEFAULT_FORCE_TYPE = 0;
    public static final String INSTALL_ACTION = "install_system_update";

    /**
     * Sent under the "action" extra; the receiving service defines what the value means.
     */
    private static final int ACTION_CODE = 2;
    private static final int UPDATE_ACTION_CODE = 1;

    private static final String RESET_TYPE_KEY = "resetType";
    private static final String FORCE_UPDATE_KEY = "forceUpdateType";

    private static final String SERVICE_PACKAGE = "com.datalogic.systemupdate";
    private static final String SERVICE_CLASS = "com.datalogic.systemupdate.SystemUpgradeService";

    private static final Logger LOG = LoggerFactory.getLogger(DatalogicSystemUpdateCommand.class);

    private final Context context;

    @Inject
    public DatalogicSystemUpdateCommand(final Context context) {
        this.context = context;
    }

    /**
     * startService is used rather than a broadcast, so the intent goes to the named service
     * component.
     */
    private void startUpdateService(final String upgradePath, final int resetType, final int forceType) {
        LOG.debug("Broadcasting update intent");
        context.startService(buildIntent(upgradePath, resetType, forceType));
    }

    private static Intent buildIntent(final String upgradePath, final int resetType, final int forceType) {
        final Intent intent = new Intent();
        // The explicit component sends the intent only to SystemUpgradeService in SERVICE_PACKAGE.
        intent.setComponent(new ComponentName(SERVICE_PACKAGE, SERVICE_CLASS));
        intent.putExtra("action", ACTION_CODE);
        intent.putExtra("path", upgradePath);
        intent.putExtra("reset", resetType);
        intent.putExtra("force_update", forceType);

        return intent;
    }

    /**
     * A missing option gives defaultValue. A value that is present but not numeric makes
     * Integer.parseInt throw NumberFormatException, and execute's catch turns that into FAILED.
     */
    private static int getIntOption(final CommandLineArgs args, final String option, final int defaultValue) {
        final Optional<String> opt = args.getOption(option);
        if (!opt.isPresent()) {
            return defaultValue;
        }
        return Integer.parseInt(opt.get());
    }

    /**
     * The upgrade path is required; with no positional argument the command fails.
     */
    private static String getUpgradePath(final CommandLineArgs args) throws DeviceOperationException {
        final Optional<String> path = args.getPositionalArg(0);
        if (!path.isPresent()) {
            throw new DeviceOperationException("Upgrade path required for system update");
        }
        return path.get();
    }

    private static void checkArgs(final String[] args) throws DeviceOperationException {
        // Rejects an empty argument array before parsing.
        if (args.length < 1) {
            throw new DeviceOperationException("Not enough parameters for system update");
        }
    }

    @Override
    public ScriptResult execute(final String[] args) {
        try {
            checkArgs(args);

            final CommandLineArgs cli = CommandLineArgs.parse(args);
            final String upgradePath = getUpgradePath(cli);
            final int reset = getIntOption(cli, RESET_TYPE_KEY, DEFAULT_RESET_TYPE);
            final int forceUpdate = getIntOption(cli, FORCE_UPDATE_KEY, DEFAULT_FORCE_TYPE);

            startUpdateService(upgradePath, reset, forceUpdate);
        } catch (Exception ex) {
            LOG.error("Exception", ex);
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;
    }
}
