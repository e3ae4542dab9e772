/*
 * Installs the APK files that an earlier download step stored in the shared transient store under
 * DownloadTask.APK_PATH_KEY. send walks that list and skips any path that no longer exists. For
 * each remaining file it applies file permissions, reads the archive's package name, and asks the
 * installation service whether that package is already present, which decides between update and
 * fresh install. A failure on one file is reported and the loop moves on. The listener gets
 * onSuccess once the list has been walked, and onError only when no list is stored.
 */
package app.enrollment5;

import com.google.common.base.Optional;

import app.storage2.FilePermissionsApi;
import app.util2.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Queue;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.appcontrol.StorageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.events2.ActionListener;
import app.events2.EnrollmentEnvironment;
import app.events2.FailureType;
import app.events2.TransientStore;
import eventlog.EventLogger;
import strings.StringKey;
import strings.StringRetriever;

public class ApkInstallTask extends BaseTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApkInstallTask.class);

    private final PackageManagerHelper packageManagerHelper;

    private final StringRetriever messages;

    private final FilePermissionsApi archiveStore;

    private final ApplicationInstallationService installationService;

    public ApkInstallTask(
            final FilePermissionsApi archiveStore,
            final ApplicationInstallationService installationService,
            final PackageManagerHelper packageManagerHelper,
            final StringRetriever messages,
            final EventLogger eventLogger) {
        super(eventLogger);

        this.packageManagerHelper = packageManagerHelper;
        this.messages = messages;
        this.archiveStore = archiveStore;
        this.installationService = installationService;
    }

    /**
     * Reads the package name from the archive file on disk, not from an installed application.
     */
    private String resolvePackageName(final String path) {
        return packageManagerHelper.getPackageArchivePackageName(path);
    }

    /**
     * Permissions are applied to the path before the install step, and fresh installs from here
     * always target internal memory.
     */
    private void stageAndInstall(final String path) throws ApplicationServiceException, IOException {
        archiveStore.applyPermissionsRecursively(path);

        installOrUpdate(path, StorageType.INTERNAL_MEMORY);
    }

    private void installOrUpdate(final String path, final StorageType storage) throws ApplicationServiceException {
        final String packageName = resolvePackageName(path);

        LOGGER.debug("packageName={}", packageName);

        // When the archive's name can't be read, the code goes straight to update and never makes
        // the installed check.
        if (StringUtils.isEmpty(packageName)) {
            LOGGER.debug("empty name, updating application...");
            installationService.updateApplication(path);
        } else if (installationService.isApplicationInstalled(packageName)) {
            LOGGER.debug("updating application...");
            installationService.updateApplication(path);
        } else {
            LOGGER.debug("installing application...");
            installationService.installApplication(path, storage);
        }
    }

    @Override
    public void send(
            final Queue<String> args,
            final TransientStore context,
            final ActionListener callback,
            final EnrollmentEnvironment finisher) {

        // DownloadTask's completion listener fills this list, and the key is absent when no .apk
        // path was recorded in this context.
        final Optional<List<String>> files = context.get(DownloadTask.APK_PATH_KEY);
        if (files.isPresent()) {
            for (String fileName: files.get()) {
                final File apkFile = new File(fileName);
                if (apkFile.exists()) {
                    // The listener is told which file is being installed before the attempt, so
                    // the message appears even if the install then fails.
                    callback.onMessage(messages.getFormattedString(StringKey.INFO_INSTALL_RESOURCE, apkFile.getName()));

                    // Any exception from setting permissions or installing is caught here and
                    // reported with its message, and the next file is still tried.
                    try {
                        stageAndInstall(fileName);
                    } catch (final Exception e) {
                        reportFailure(messages.getFormattedString(StringKey.FAILURE_INSTALL_RESOURCE, e.getMessage()));
                        continue;
                    }
                } else {
                    reportFailure(messages.getFormattedString(StringKey.FAILURE_INSTALL_RESOURCE, "Source file wasn't found."));
                }
            }
            // This is reached once every listed path has been tried, even when each one failed,
            // because per-file failures go only to the event log.
            callback.onSuccess();
        } else {
            reportFailure(messages.getFormattedString(StringKey.FAILURE_INSTALL_RESOURCE, "Applications wasn't found."));
            // Only a missing path list turns into an error for the listener, and it is marked
            // TEMPORARY.
            callback.onError(
                    FailureType.TEMPORARY,
                    messages.getString(StringKey.FAILURE_INSTALL_RESOURCE_SHORT));
        }
    }
}
