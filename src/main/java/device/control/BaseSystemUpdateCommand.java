/*
 * Runs an install-system-update script command, with subclasses supplying the install itself.
 * execute needs a first argument and the MASTER_CLEAR permission. It normalizes the argument,
 * expands its path tokens, and passes the path to installFromFile. installFromFile checks that the
 * file exists and is not empty, then calls the subclass hooks in order: performInstall, then
 * afterInstall. Failures are logged and sent over the message bus as device-error warnings, and
 * any failure makes execute return FAILED. createIntent gives subclasses an intent built from the
 * injected action, with the file path under the injected extra key.
 */
package device.control;

import android.content.Context;
import android.content.Intent;

import app.messagebus.MessageBus;
import app.res.CoreStrings;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;
import app.storage2.PathProvider;
import app.util2.StringUtils;

import comm.messages.LogEventType;

import ds.message.LogLevel;

import java.io.File;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseSystemUpdateCommand implements CommandRunner {

    /**
     * Script command name; this class uses it only in the missing-argument log message.
     */
    public static final String INSTALL_UPDATE_COMMAND = "install_system_update";

    private static final String MASTER_CLEAR_PERMISSION = "android.permission.MASTER_CLEAR";

    private static final Logger logger = LoggerFactory.getLogger(BaseSystemUpdateCommand.class);

    /**
     * Action and extra key used only by createIntent to build the install intent.
     */
    private final String intentAction;
    private final String intentExtraKey;
    private final Context context;
    private final PathProvider pathResolver;
    private final MessageBus messageSender;

    protected BaseSystemUpdateCommand(@ShutdownQualifier String intentAction,
                                      @DeviceQualifier String intentExtraKey,
                                      Context context, PathProvider pathResolver,
                                      MessageBus messageSender) {
        this.intentAction = intentAction;
        this.intentExtraKey = intentExtraKey;
        this.context = context;
        this.pathResolver = pathResolver;
        this.messageSender = messageSender;
    }

    /**
     * Sends the error text as a WARN-level DEVICE_ERROR message on the bus and also logs it, so
     * the failure is visible remotely as well as locally.
     */
    private void reportError(final String error) {
        messageSender.sendMessage(DsMessage.create(error, LogEventType.DEVICE_ERROR, LogLevel.WARN));
        logger.error("error :  {}", error);
    }

    protected Intent createIntent(String filepath) {
        final Intent intent = new Intent(intentAction);
        intent.putExtra(intentExtraKey, filepath);
        return intent;
    }

    @Override
    public ScriptResult execute(String[] args) {
        if (args.length > 0) {
            // PackageManager.checkPermission returns PERMISSION_DENIED (-1) when the permission is
            // missing, so any other result counts as granted.
            final int p = context.getPackageManager().checkPermission(MASTER_CLEAR_PERMISSION, context.getPackageName());
            if (-1 != p) {
                // Only the first argument is used and later arguments are ignored. Tokens are
                // expanded after normalizing, so the path that is checked is the expanded one.
                final String jobFilePath = pathResolver.expandPathTokens(StringUtils.normalize(args[0]));
                // A false result falls through to the shared FAILED return at the end.
                if (installFromFile(jobFilePath)) {
                    return ScriptResult.OK;
                }

            } else {
                logger.error("Not enough permission to conduct system update.");
            }

        } else {
            logger.error("Not enough parameters for {}", INSTALL_UPDATE_COMMAND);
        }

        return ScriptResult.FAILED;
    }

    /**
     * @param filepath full path to update file
     * @return true if update file exists and can be installed
     */
    protected boolean installFromFile(String filepath) {
        try {
            final File updateFile = new File(filepath);

            // A zero-length file is rejected just like a missing one, so an empty download is
            // never handed to performInstall.
            if (updateFile.exists() && updateFile.length() > 0) {
                performInstall(filepath);
                // afterInstall runs only when performInstall returned without throwing; an
                // exception skips it and lands in the catch below.
                afterInstall(filepath);
                return true;

            } else {
                reportError(context.getString(CoreStrings.invalid_update_file, filepath));
                return false;
            }

        } catch (Exception e) {
            // Any exception, including a ShebangException from performInstall, is logged with its
            // stack trace and its message is reported on the bus; the method then returns false.
            logger.error("Exception", e);
            reportError(e.getMessage());
        }

        return false;
    }

    /**
     * Hook that performs the install for the validated, token-expanded path; throwing makes
     * installFromFile report the error and return false.
     */
    protected abstract void performInstall(String filepath) throws ShebangException;

    /**
     * Hook called after a successful performInstall with the same path.
     */
    protected abstract void afterInstall(String filepath);
}
