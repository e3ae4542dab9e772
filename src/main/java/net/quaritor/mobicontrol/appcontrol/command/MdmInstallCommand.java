/*
 * Runs the install command for APK files, deciding between a fresh install and an update. The
 * first argument is normalized, its path tokens are expanded and file permissions are applied to
 * it, and then an overridable pre-install hook runs. A file whose name contains the agent prefix
 * is always installed to internal memory after the HIDDEN_TAGS setting is set to true. Other files
 * use the storage chosen by a storage: argument or by the second argument. After the attempt, an
 * AGENT_UPGRADE message with success or failed is posted, unless an exception ended the run first.
 * It shares the name "install" with InstallCommand, so both use the same pause key in
 * CommandManager.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import app.util2.StringUtils;

import packager.PackageEventReceiver;

import app.stream.FluentStream;

import java.io.File;
import java.util.Locale;

import app.function.Predicate2;

import app.storage2.PathProvider;
import app.storage2.FilePermissionsApi;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.appcontrol.StorageType;

import app.settings.StorageValue;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

/**
 * mdm-install command implementation.
 */
public class MdmInstallCommand implements CommandRunner {

    private static final int ARGUMENTS_MINIMUM_LENGTH = 1;
    /**
     * Positional storage is read from arguments[1], so it needs at least two arguments.
     */
    private static final int EXPECTED_ARG_COUNT = 2;

    /**
     * The storage value is compared with this text ignoring case; any other value means internal
     * memory.
     */
    private static final String STORAGE_SDCARD = "sdcard";
    private static final Logger LOGGER = LoggerFactory.getLogger(MdmInstallCommand.class);
    public static final String NAME = "install";

    private final Context context;
    private final FilePermissionsApi filePermissionsManager;
    private final PathProvider environment;
    private final SettingsStorage settingsStorage;
    private final MessageBus messageBus;
    private final ApplicationInstallationService applicationInstallationService;
    private final CommandManager commandManager;
    private final PackageManagerHelper packageManagerHelper;

    @Inject
    public MdmInstallCommand(final Context context, final FilePermissionsApi filePermissionsManager,
                      final PathProvider environment, final SettingsStorage settingsStorage,
                      final MessageBus messageBus, final ApplicationInstallationService applicationInstallationService,
                      final CommandManager commandManager,
                      final PackageManagerHelper packageManagerHelper) {
        this.context = context;
        this.filePermissionsManager = filePermissionsManager;
        this.environment = environment;
        this.settingsStorage = settingsStorage;
        this.messageBus = messageBus;
        this.applicationInstallationService = applicationInstallationService;
        this.commandManager = commandManager;
        this.packageManagerHelper = packageManagerHelper;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {

        // While the command is paused, its arguments are kept under NAME and OK is returned
        // without installing anything.
        if (commandManager.isPaused(NAME)) {
            commandManager.storeArguments(NAME, arguments);
            return ScriptResult.OK;
        }

        // The status stays FAILED unless installOrUpgradeApplication runs, so any early return or
        // exception reports failure.
        ScriptResult status = ScriptResult.FAILED;
        LOGGER.debug("started...");

        try {
            if (arguments.length < ARGUMENTS_MINIMUM_LENGTH) {
                LOGGER.error("app name for install hasn't been recognized");
                return status;
            }

            final String apkPath = environment.expandPathTokens(StringUtils.normalize(arguments[0]));
            filePermissionsManager.applyPermissionsRecursively(apkPath);
            // The hook runs after permissions are applied and before the file name is examined; an
            // InterruptedException from it ends the run in the catch below.
            onPreInstall(apkPath);

            final File file = new File(apkPath);
            if (file.getName().toLowerCase(Locale.ENGLISH).contains(
                    context.getString(net.quaritor.mobicontrol.core.R.string.app_file_name_prefix))) {
                LOGGER.debug("setting IN_FOREGROUND_KEY to true");
                // True is written under PackageEventReceiver.HIDDEN_TAGS before the agent APK is
                // handed to the installer, and the code here never resets it.
                settingsStorage.setValue(PackageEventReceiver.HIDDEN_TAGS, StorageValue.of(true));
                status = installOrUpgradeApplication(apkPath, StorageType.INTERNAL_MEMORY);
            } else {
                final StorageType storageType = findStorageType(arguments);
                status = installOrUpgradeApplication(apkPath, storageType);
            }
            // Both branches reach this call, so the AGENT_UPGRADE result is posted for ordinary
            // APKs as well as the agent.
            onPostInstall(status);
        } catch (InterruptedException e) {
            LOGGER.warn("Interrupted");
            // The interrupt flag is set again so that callers further up can still see the
            // interruption; the status stays FAILED.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Any other exception leaves the status FAILED and skips onPostInstall, so no
            // AGENT_UPGRADE message is posted.
            LOGGER.error("failed ", e);
        }

        return status;
    }

    /**
     * The default does nothing; a subclass can override it to do work or wait before the install.
     */
    protected void onPreInstall(final String apkPath) throws InterruptedException {
    }


    private static StorageType findStorageType(final String[] arguments) {
        // A named argument wins over position. For example, [app.apk, storage:sdcard] and
        // [app.apk, SDCARD] both give SD_CARD, and [app.apk] gives INTERNAL_MEMORY. Every argument
        // is scanned for the prefix, including the path in position 0.
        String storage = parameterValueByPrefix(arguments, "storage");
        StorageType storageType = StorageType.INTERNAL_MEMORY;

        // This fallback also applies when an argument starts with "storage" but has no value after
        // a colon.
        if (storage == null && arguments.length >= EXPECTED_ARG_COUNT) {
            storage = StringUtils.normalize(arguments[1]);
        }
        if (STORAGE_SDCARD.equalsIgnoreCase(storage)) {
            storageType = StorageType.SD_CARD;
        }

        return storageType;
    }

    /**
     * Returns the first argument, in array order, that starts with the prefix, or an absent
     * Optional when none does.
     */
    private static Optional<String> findByPrefix(final String[] arguments, final String prefix) {
        return FluentStream.of(arguments).firstMatch(new Predicate2<String>() {
            @Override
            public Boolean invoke(final String withPrefix) {
                return withPrefix.startsWith(prefix);
            }
        });
    }

    private void onPostInstall(final ScriptResult installStatus) {
        if (installStatus.isSuccessful()) {
            messageBus.postMessage(Message2.create("net.quaritor.mobicontrol.AGENT_UPGRADE", "success"));
        } else {
            messageBus.postMessage(Message2.create("net.quaritor.mobicontrol.AGENT_UPGRADE", "failed"));
        }
    }

    /**
     * The package name is read from the archive. When it is blank, the APK is sent down the update
     * path without any installed check. When the package is already installed, it is updated,
     * ignoring the storage type. Only a package that is not yet installed is installed with the
     * given storage.
     */
    private ScriptResult installOrUpgradeApplication(final String apkPath, final StorageType storageType) {
        boolean result;
        final String packageName = packageManagerHelper.getPackageArchivePackageName(apkPath);
        LOGGER.debug("packageName={}", packageName);
        try {
            if (StringUtils.isBlank(packageName)) {
                LOGGER.debug("empty name, updating application...");
                result = applicationInstallationService.updateApplication(apkPath);
            } else if (applicationInstallationService.isApplicationInstalled(packageName)) {
                LOGGER.debug("updating application...");
                result = applicationInstallationService.updateApplication(apkPath);
            } else {
                LOGGER.debug("installing application...");
                result = applicationInstallationService.installApplication(apkPath, storageType);
            }
        } catch (ApplicationServiceException e) {
            LOGGER.error("apk installation failed!", e);
            // A service exception is logged and mapped to FAILED, so execute still reaches
            // onPostInstall for this case.
            result = false;
        }

        ScriptResult status = result ? ScriptResult.OK : ScriptResult.FAILED;

        LOGGER.debug("apk installation result:[{}] status[{}]", result, status);
        return status;
    }

    /**
     * Returns the text after the first colon. For example, storage:sdcard gives sdcard. Returns
     * null when no argument has the prefix, or when the matching argument has no value after a colon.
     */
    private static String parameterValueByPrefix(final String[] arguments, final String prefix) {
        String result = null;

        Optional<String> arg = findByPrefix(arguments, prefix);

        if (arg.isPresent()) {
            // Only the segment between the first and second colon is kept, so storage:a:b gives a.
            String[] split = arg.get().split(":");
            if (split.length > 1) {
                result = split[1];
            }
        }

        return result;
    }
}
