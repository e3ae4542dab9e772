/*
 * Runs the install script command for an APK path given as the first argument. The path is
 * normalized, its tokens are expanded and file permissions are applied to it. The file name then
 * selects the route: a name that contains the agent's file-name prefix goes to an upgrade
 * announcement, and any other file goes to a normal install into internal memory. For the agent,
 * the command logs a "new version available" event with a version read from digits in the path. It
 * then shows either a blocking dialog, when the device is in single-app lockdown and not in admin
 * mode, or a notification. While the command is paused in CommandManager, its arguments are stored
 * and nothing is installed.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import lockdown.LockdownController3;

import app.script.CommandRunner;
import app.script.ScriptResult;

import app.util2.StringUtils;

import strings.StringRetriever;
import strings.StringKey;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.storage2.PathProvider;
import app.storage2.FilePermissionsApi;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.StorageType;

import eventlog.EventLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * install command implementation.
 */
public class InstallCommand implements CommandRunner {

    /**
     * Only arguments[0] is read; any further arguments are ignored.
     */
    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;
    // minimum length of text from where version string can be recognised
    private static final int VERSIONTEXT_MAXIMUM_LENGTH = 3;

    private static final Logger LOGGER = LoggerFactory.getLogger(InstallCommand.class);
    public static final String NAME = "install";
    private final InstallCommandDialogsCreator installCommandDialogsCreator;
    private final ApplicationInstallationService applicationService;
    private final EventLogger journal;
    private final FilePermissionsApi filePermissionsManager;
    private final PathProvider environment;
    private final LockdownController3 lockdownProcessor;
    private final AdminModeManager adminModeManager;
    private final CommandManager commandManager;
    private final StringRetriever stringRetriever;

    @Inject
    public InstallCommand(final InstallCommandDialogsCreator installCommandDialogs, final ApplicationInstallationService applicationManager,
                   final LockdownController3 lockdownProcessor, final EventLogger journal,
                   final FilePermissionsApi filePermissionsManager, final PathProvider environment,
                   final AdminModeManager adminModeManager,
                   final CommandManager commandManager, final StringRetriever stringRetriever) {
        this.installCommandDialogsCreator = installCommandDialogs;
        this.applicationService = applicationManager;
        this.journal = journal;
        this.filePermissionsManager = filePermissionsManager;
        this.environment = environment;
        this.lockdownProcessor = lockdownProcessor;
        this.adminModeManager = adminModeManager;
        this.commandManager = commandManager;
        this.stringRetriever = stringRetriever;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {

        // A paused command stores its arguments under NAME and reports OK, so the script carries
        // on even though no install happened yet.
        if (commandManager.isPaused(NAME)) {
            commandManager.storeArguments(NAME, arguments);
            return ScriptResult.OK;
        }

        try {
            if (arguments.length < ARGUMENTS_MINIMUM_LENGTH) {
                LOGGER.error("app name for install hasn't been recognized");
                return ScriptResult.FAILED;
            }

            String apkPath = environment.expandPathTokens(StringUtils.normalize(arguments[0]));
            // Permissions are applied to the expanded path before the file is examined or
            // installed.
            filePermissionsManager.applyPermissionsRecursively(apkPath);
            LOGGER.debug("apkPath={}", apkPath);
            File file = new File(apkPath);
            // The file name is lowercased with the English locale before the check. Any name that
            // contains the prefix takes the agent route, which returns OK once the event is logged
            // and the dialog or notification has been requested, whatever the user does later.
            if (file.getName().toLowerCase(Locale.ENGLISH).contains(stringRetriever.getString(StringKey.APP_FILE_NAME_PREFIX))) {
                installMobiControl(apkPath);
                return ScriptResult.OK;
            } else {
                // Other APKs are always installed to internal memory, and a false result from the
                // service falls through to FAILED.
                if (applicationService.installApplication(apkPath, StorageType.INTERNAL_MEMORY)) {
                    return ScriptResult.OK;
                }
            }

            return ScriptResult.FAILED;
        } catch (IOException | ApplicationServiceException e) {
            LOGGER.error("installMobiControl failed", e);
            return ScriptResult.FAILED;
        }
    }

    /**
     * Announces the new agent version and asks for its installation
     *
     * @param apkPath path to the apk file.
     */
    private void installMobiControl(final String apkPath) {
        String eventLogString = stringRetriever.getFormattedString(StringKey.EVENTLOG_NEW_VERSION_AVAILABLE, getVersionFromFile(apkPath));
        LOGGER.debug("message={}", eventLogString);
        getJournal().logInfo(eventLogString);

        // The dialog path is taken only when both conditions hold. In every other case the same
        // event-log text is shown as a notification that carries the APK path.
        if (lockdownProcessor.isSingleAppMode() && !adminModeManager.isAdminMode()) {
            LOGGER.info("agent upgrade: as the device in the lockdown mode, displaying the additional pop-up dialog..");
            installCommandDialogsCreator.displayRequireInstallationDialog(apkPath);
        } else {
            LOGGER.info("should show the notification message");
            installCommandDialogsCreator.showNotificationMessage(eventLogString, apkPath);
        }
    }

    /**
     * installMobiControl writes through this getter rather than the field, so a subclass that
     * overrides it changes where the event is logged.
     */
    protected EventLogger getJournal() {
        return journal;
    }

    /**
     * The search runs over the whole path, not just the file name, so the first run of digits
     * anywhere wins. For example, /sdcard/agent1402.apk yields 1402, which formats as 14.02. A
     * path with no digits yields an empty version.
     */
    private static String getVersionFromFile(final String apkName) {
        final String versionNameFromFile;
        String lowerCaseRecString = apkName.toLowerCase();
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(lowerCaseRecString);
        if (m.find()) {
            versionNameFromFile = formatVersion(m.group());
        } else {
            versionNameFromFile = "";
        }

        return versionNameFromFile;
    }

    private static String formatVersion(final String aVersion) {
        // Integer division puts the dot before the middle digit when the length is odd: 12345 has
        // mid 2, giving 12.345, and 1402 has mid 2, giving 14.02.
        final int mid = aVersion.length() / 2;
        if (aVersion.length() >= VERSIONTEXT_MAXIMUM_LENGTH) {
            StringBuilder sb = new StringBuilder(aVersion);
            sb.insert(mid, ".");
            return sb.toString();
        } else {
            return "";
        }

    }
}
