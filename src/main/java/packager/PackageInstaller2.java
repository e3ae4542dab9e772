/*
 * processPackage marks a descriptor as pending and checks whether its install time has come. If it
 * has, the archive is read, checked for platform and free space, and checked against state and
 * dependency rules before extractAndInstall runs; otherwise the install is scheduled for later.
 * extractAndInstall extracts the archive and sets permissions, then runs a pre-install script. It
 * then lifts install restrictions, installs APK chunks, copies data chunks and runs the remaining
 * scripts. Its finally block always restores restrictions, deletes the extracted directory and
 * closes the archive. completeInstall then saves the status: successful and deferred packages keep
 * their record, and any other status deletes both the record and the package file.
 */
package packager;

import android.content.Context;

import com.google.common.base.Optional;

import app.agent2.PhoneIdentifiers;
import app.errors.InvalidPackageException;
import app.errors.PackageInstallException;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.pcg.Chunk;
import app.pcg.PackageFile;
import app.pcg.PackageFileFactory;
import app.schedule.InstallStorage;
import app.schedule.SystemClock2;
import app.script.ScriptService;
import app.settings.SettingsStorage;
import app.storage2.FileOperationsApi;
import app.storage2.FilePermissionsApi;
import app.util2.FileUtils2;
import app.util2.FilePermission;
import app.util2.StringUtils;
import comm.messages.LogEventType;
import ds.message.LogLevel;
import eventlog.EventLogger;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationLockManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.appcontrol.PendingActionListener;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.appcontrol.UnknownSourcesRestrictionProcessor;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs packages whose install time has come and schedules the others for later installation.
 */
public class PackageInstaller2 extends AbstractPackageHandler {
    /**
     * Only package names starting with this prefix are compared by exact version code in
     * isSameVersionInstalled; for all other names that check returns false.
     */
    private static final String PACKAGE_PREFIX = "net." + "soti";
    private static final Logger LOG = LoggerFactory.getLogger(PackageInstaller2.class);
    private final SystemClock2 clock;
    /**
     * Holds the same helper that is passed to the superclass; used here for version lookups and
     * for launching an installed package.
     */
    private final PackageManagerHelper packageHelper2;
    /**
     * scheduleInstall removes a schedule from this queue by id and then registers it again with a
     * lifecycle adapter.
     */
    private final InstallStorage packageQueue;
    private final InstallStatusListener listener;

    private final FilePermissionsApi fileOperations;
    private final FileOperationsApi fileCopier;

    private final UnknownSourcesRestrictionProcessor restrictionProcessor;
    private final PendingActionListenerFactory listenerFactory;
    private final StatesDependencyChecker dependencyChecker;

    @Inject
    public PackageInstaller2(Context context,
                             PhoneIdentifiers phoneIdentifiers,
                             MessageBus messageBus,
                             PackageDescriptorDao pkgDao,
                             EventLogger eventLogger,
                             ScriptService scriptService,
                             FileOperationsApi copier,
                             SettingsStorage storage,
                             ApplicationInstallationService installationService,
                             PackageStatusReporter statusReporter,
                             PackageManagerHelper packageHelper,
                             SystemClock2 clock,
                             InstallStorage packageQueue,
                             InstallStatusListener listener,
                             FilePermissionsApi fileOperations,
                             UnknownSourcesRestrictionProcessor restrictionProcessor,
                             PackageFileFactory packageFileFactory,
                             ApplicationLockManager applicationLockManager,
                             PendingActionListenerFactory listenerFactory,
                             StatesDependencyChecker dependencyChecker) {
        super(context, phoneIdentifiers, pkgDao, messageBus, eventLogger, scriptService, storage, installationService, statusReporter, packageHelper, packageFileFactory, applicationLockManager);
        this.clock = clock;
        this.packageHelper2 = packageHelper;
        this.packageQueue = packageQueue;
        this.listener = listener;
        this.fileOperations = fileOperations;
        this.fileCopier = copier;
        this.restrictionProcessor = restrictionProcessor;
        this.listenerFactory = listenerFactory;
        this.dependencyChecker = dependencyChecker;
    }

    /**
     * Runs the main script, then each payload chunk, then the post-install script, stopping early
     * if the main or a payload script fails. The post-install result is returned whether it
     * succeeds or not. With no scripts and no payload chunks the result stays OK.
     */
    private PackageInstallStatus runScripts(final PackageFile pkg) {
        PackageInstallStatus stat = PackageInstallStatus.OK;
        String script = pkg.getMainScript();
        if (script != null) {
            LOG.debug("Executing main script...");
            stat = processArchive(script);
            if (!stat.isSuccessful()) {
                return stat;
            }
        }

        for (Chunk chunk : pkg.getPayloadChunks()) {
            LOG.debug("Executing custom scripts...");
            stat = processArchive(chunk.getUnpackedPath());
            if (!stat.isSuccessful()) {
                return stat;
            }
        }

        script = pkg.getPostInstallScript();
        if (script != null) {
            LOG.debug("Executing post-install script...");
            stat = processArchive(script);
        }

        return stat;
    }

    /**
     * Covers every chunk from the reader, not only APK or data chunks: permissions are applied
     * recursively under the unpacked path, then RWXU_RWXG_RXO is set on the path itself.
     */
    private void setChunkPermissions(PackageFile pkg) throws IOException {
        for (Chunk chunk : pkg.getReader().getChunks()) {
            LOG.info("Chunk Path:[{}]", chunk);
            File f = new File(chunk.getUnpackedPath());
            fileOperations.applyPermissionsRecursively(chunk.getUnpackedPath());
            fileOperations.applyPermission(f, FilePermission.RWXU_RWXG_RXO);
        }
    }

    private void markPendingInstall(PackageDescriptor desc) {
        saveStatus(desc, PackageInstallStatus.PENDING_INSTALL);
    }

    /**
     * Stops at the first APK whose installApk throws, so later APK chunks are not attempted.
     */
    private void installApks(PackageFile pkg, PackageDescriptor desc) throws InvalidPackageException {
        for (Chunk chunk : pkg.getReader().getApkChunks()) {
            installApk(chunk, desc);
        }
    }

    /**
     * Returns true when there are no data chunks or all copies succeed. Chunks skipped because the
     * existing file must be kept do not change the result, and the first failed copy stops the
     * loop and returns false.
     */
    private boolean installFiles(PackageFile pkg) {
        boolean result = true;

        // Install all other files
        for (Chunk chunk : pkg.getReader().getDataChunks()) {
            File f = new File(chunk.getDestination());
            if (f.exists()) {
                boolean alwaysOverwrite = chunk.hasFlag(1);
                // True when the existing file's modification time is earlier than the current
                // time.
                boolean expired = f.lastModified() < System.currentTimeMillis();
                // Skip unless the chunk always overwrites, or overwrites when the existing file is expired
                boolean shouldntOverwrite = !alwaysOverwrite && (!chunk.hasFlag(32) || !expired);
                if (shouldntOverwrite) {
                    continue;
                }
            }

            result = copyFile(chunk.getUnpackedPath(), f.getPath());
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * DEFFERED counts as success here, so completeInstall keeps the record and resets attempts for
     * deferred packages instead of deleting them.
     */
    protected static boolean isInstallSuccessful(PackageInstallStatus status) {
        return (status.isSuccessful() || status == PackageInstallStatus.DEFFERED);
    }

    private boolean isSameVersionInstalled(String packageName, long versionCode) {
        boolean result = false;
        if (packageName.startsWith(PACKAGE_PREFIX)) {
            // Returns true only for prefixed names whose installed version code equals the
            // archive's version code; this lets installApplication accept the APK without
            // reinstalling it.
            long installedVersionCode = packageHelper2.getPackageVersionCode(packageName);
            result = installedVersionCode == versionCode;
        }
        LOG.debug("result = {}", result);
        return result;
    }

    /**
     * If the lock manager throws, the broadcast is skipped. Any exception is only logged at debug
     * level, so a failure to block uninstall never fails the install.
     */
    private void disableUninstall2(String packageName) {
        try {
            getLockManager().disableApplicationUninstallation(packageName);
            blockUninstall(packageName);
        } catch (Exception e) {
            LOG.debug("Failed with exception.", e);
        }
    }

    private void blockUninstall(String packageName) {
        MessageBundle messageBundle = new MessageBundle();
        messageBundle.putString("package", packageName);
        // The action string is built by concatenation and carries the package name in the bundle
        // under the key "package".
        Message2 msg = new Message2("net.quaritor.mobicontrol." + "BLOCK_UNINSTALL", "", messageBundle);
        getMessageBus().send(msg);
    }

    /**
     * Builds a localized message from the APK package name held by the exception and the archive's
     * file name, then sends it on the bus as a device error.
     */
    private void reportInstallFailure(PackageFile pkg, PackageInstallException ex) {
        File pkgFile = new File(pkg.getPath());

        MessageBus mb = getMessageBus();
        Context ctx = getContext();
        String msg = ctx.getString(R.string.failed_to_install_apk, ex.getApkPackageName(),
                pkgFile.getName());
        mb.send(DsMessage.create(msg, LogEventType.DEVICE_ERROR, LogLevel.ERROR));
    }

    /**
     * The next install time comes from the descriptor's schedule relative to the current system
     * time and is only logged here. The descriptor is marked processed, given DEFFERED and saved.
     * Its schedule is then removed from the queue by id and registered again through onSuccess
     * with an adapter around the status listener.
     */
    private void scheduleInstall(PackageDescriptor descriptor) {
        net.quaritor.mobicontrol.packager.PackageInstallSchedule installSchedule = descriptor.getInstaller();
        final Date nextInstallTime = new Date(installSchedule.getNextTime(System.currentTimeMillis()));
        LOG.debug("package [{}] scheduled to [{}]", descriptor.getName(), nextInstallTime);
        descriptor.markProcessed();
        descriptor.setResult(PackageInstallStatus.DEFFERED);
        getPackageStatusStore().update(descriptor);
        packageQueue.remove(installSchedule.getId());
        packageQueue.onSuccess(installSchedule, new PackageLifecycleAdapter(listener));
    }

    /**
     * A null id skips only the record deletion; the file at the descriptor's path is still deleted
     * when that path is non-empty. Both failures are logged, not thrown.
     */
    private void deletePackageFile(PackageDescriptor desc) {
        Long packageId = desc.getId();
        if (Optional.fromNullable(packageId).isPresent()) {
            getPackageStatusStore().deleteById(packageId);
        } else {
            LOG.error("packageId is null");
        }
        String fileName = desc.getFilePath();
        if (!StringUtils.isEmpty(fileName)) {
            final File targetFile = new File(fileName);
            if (!targetFile.delete()) {
                LOG.error("remove file [{}] failed", targetFile);
            }
        }
    }

    /**
     * The status is saved and finishInstall runs before branching. A success or DEFFERED status
     * resets the attempt count and saves it. Statuses such as INVALID_PACKAGE, FILE_FAILED and
     * INCOMPATIBILITY remove the record and the package file.
     */
    protected void completeInstall(PackageDescriptor desc, PackageInstallStatus status) {
        saveStatus(desc, status);
        finishInstall(desc);
        if (isInstallSuccessful(status)) {
            desc.resetAttempts();
            getPackageStatusStore().update(desc);
        } else {
            deletePackageFile(desc);
        }
    }

    /**
     * Name and version code are read from the unpacked APK, and a pending-action listener is
     * created for the descriptor's name. A false install result throws PackageInstallException,
     * which extractAndInstall reports and maps to FILE_FAILED. A launch failure is only logged as
     * a warning. Plain chunks block uninstall through disableUninstall2; other chunks use the
     * inherited disableUninstall.
     */
    protected void installApk(Chunk apk, PackageDescriptor desc) throws InvalidPackageException {
        final String packageName = getArchivePackageName(apk.getUnpackedPath());
        final long packageVersionCode = getArchiveVersionCode(apk.getUnpackedPath());
        final PendingActionListener listener = listenerFactory.create(desc.getName());
        if (!installApplication(packageName, apk.getUnpackedPath(), packageVersionCode, apk.hasFlag64(), desc.getId(), listener)) {
            throw new PackageInstallException(packageName, "Failed to install APK");
        }
        if (apk.hasFlag8()) {
            try {
                packageHelper2.startPackageWithName(packageName);
            } catch (ManagerGenericException e) {
                LOG.warn("Could not start default activity of apk", e);
            }
        }
        if (apk.isPlain()) {
            disableUninstall2(packageName);
        } else {
            disableUninstall(packageName);
        }
    }


    /**
     * Returns false for an empty package name. If the package is already installed, it returns
     * true when isSameVersionInstalled matches, or the result of updateApplication when
     * isInstalledAtLeast is false. If the package is not installed, it returns the result of a
     * fresh install. An ApplicationServiceException is logged and yields false; every other path
     * also leaves the result false.
     */
    boolean installApplication(String packageName, String apkPath, long versionCode, boolean useSDCard, Long identifier, PendingActionListener listener) {
        final ApplicationInstallationService installationService = getInstallationService();
        boolean result = false;
        LOG.debug("Installing APK {} {}", packageName, identifier);

        if (StringUtils.isEmpty(packageName)) {
            LOG.error("APK installation failed! Empty package name for APK with path: {}", apkPath);
            return false;
        }

        try {
            if (installationService.isApplicationInstalled(packageName)) {
                if (isSameVersionInstalled(packageName, versionCode)) {
                    result = true;
                } else if (!isInstalledAtLeast(packageName, versionCode)) {
                    result = installationService.updateApplication(apkPath, listener);
                }
            } else {
                // The chunk's hasFlag64 value chooses SD card storage when true and internal
                // memory when false.
                final StorageType type = useSDCard ? StorageType.SD_CARD : StorageType.INTERNAL_MEMORY;
                result = installationService.installApplication(apkPath, type, listener);
            }
        } catch (ApplicationServiceException e) {
            LOG.error("APK installation failed!", e);
        }

        return result;
    }

    /**
     * The platform check runs before the space check: an incompatible archive yields
     * INCOMPATIBILITY without the space check, and too little space yields FILE_FAILED. An
     * IOException from either check also maps to FILE_FAILED.
     */
    protected PackageInstallStatus verifyPackage(PackageFile pkg) {
        PackageInstallStatus stat = PackageInstallStatus.OK;
        try {
            // Check if package is compatible with current platform/os version
            if (pkg.getReader().checkPlatform()) {
                if (!pkg.getReader().hasEnoughSpace()) {
                    LOG.error("Installation failed, not enough storage");
                    return PackageInstallStatus.FILE_FAILED;
                }
            } else {
                LOG.error("Installation failed with Invalid OS or platform");
                return PackageInstallStatus.INCOMPATIBILITY;
            }
        } catch (IOException e) {
            LOG.error("Installation failed, not enough storage", e);
            return PackageInstallStatus.FILE_FAILED;
        }
        return stat;
    }

    @Override
    public void processPackage(PackageDescriptor descriptor) {
        // The descriptor is saved as PENDING_INSTALL before any reading, so this status is stored
        // even if the archive fails to open.
        markPendingInstall(descriptor);
        String filePath = descriptor.getFilePath();
        PackageInstallStatus installStatus;
        try {
            // When this check against the clock's current time is true the package is installed
            // now; otherwise it is scheduled.
            if (descriptor.isVersionAtLeast(clock.now()))    {
                Date date = new Date(clock.now());
                LOG.debug("Time to install package [{}] currentTime [{}] packageInstallTime[{}]",
                        descriptor.getName(), date, new Date(descriptor.getSize()));
                PackageFile pkg = readArchive(filePath);
                LOG.debug("Package [{}] loaded", descriptor.getName());
                installStatus = verifyPackage(pkg);
                LOG.debug("Package [{}] verified. Status [{}]", descriptor.getName(), installStatus);
                if (installStatus.isSuccessful()) {
                    // Both the state checker and the store's dependency check must pass. Otherwise
                    // the status becomes DEFFERED and the archive is closed here, since
                    // extractAndInstall, which would close it, is never reached.
                    if ((dependencyChecker.areStatesSatisfied(descriptor))
                            && (getPackageStatusStore().areDependenciesSatisfied(descriptor))) {
                        LOG.info("Extracted: {}, {}", filePath, pkg.getHeader().toString());
                        // The archive's version string becomes the package file name, which is the
                        // name DefaultReinstaller looks for in the backup directory.
                        descriptor.setPackageFileName(pkg.getVersionString());
                        installStatus = extractAndInstall(pkg, descriptor);
                    } else {
                        LOG.error("Package [{}] has dependencies that are not installed. Details[{}]",descriptor.getName(), descriptor);
                        installStatus = PackageInstallStatus.DEFFERED;
                        pkg.close();
                    }
                } else {
                    pkg.close();
                }
            } else {
                // scheduleInstall already saves DEFFERED; completeInstall below still runs and
                // keeps the record, because isInstallSuccessful accepts DEFFERED.
                scheduleInstall(descriptor);
                installStatus = PackageInstallStatus.DEFFERED;
                LOG.debug("Time to schedule [{}]", descriptor);
            }
        } catch (InvalidPackageException ex) {
            LOG.error("Invalid package", ex);
            installStatus = PackageInstallStatus.INVALID_PACKAGE;
        } catch (IOException ex) {
            LOG.error("Cannot open package file", ex);
            installStatus = PackageInstallStatus.FILE_FAILED;
        }
        LOG.debug("Package [{}] status [{}] action [{}]", installStatus, descriptor, descriptor.getAction());
        completeInstall(descriptor, installStatus);
    }

    /**
     * The package path comes from the descriptor, and every return, including an early pre-install
     * failure, passes through the finally block. Exceptions are turned into statuses: I/O, install
     * and other errors become FILE_FAILED, and package errors become INVALID_PACKAGE.
     */
    protected PackageInstallStatus extractAndInstall(PackageFile pkg, PackageDescriptor desc) {
        PackageInstallStatus stat;
        String packagePath = getPackagePath(desc);
        try {
            LOG.debug("Extracting files...");
            pkg.extract(packagePath);

            LOG.debug("Granting permissions...");
            setChunkPermissions(pkg);

            // If script is present - execute preinstall
            String script = pkg.getPreInstallScript();
            if (script != null) {
                LOG.debug("Executing pre-install script...");
                stat = processArchive(script);
                if (!stat.isSuccessful()) {
                    // Returning here skips the APK installs and file copies, but the finally block
                    // still re-enables restrictions, deletes the extracted directory and closes
                    // the archive.
                    return stat;
                }
            }

            LOG.debug("Installing apks...");
            // Restrictions stay lifted only between this call and the finally block, which
            // restores them however the APK and file steps end.
            restrictionProcessor.disableRestrictionsAndLock();
            installApks(pkg, desc);
            LOG.debug("Installing other files...");
            // Runs only after every APK installed, because an install failure throws out of
            // installApks before this point.
            boolean res = installFiles(pkg);
            if (!res) {
                LOG.error("Failed to install files from package");
            }

            // Run scripts if file installation was successful
            if (res) {
                stat = runScripts(pkg);
                if (!stat.isSuccessful()) {
                    LOG.error("Failed to execute scripts");
                    // Any script failure is reported as FILE_FAILED instead of the script's own
                    // status.
                    stat = PackageInstallStatus.FILE_FAILED;
                }
            } else {
                stat = PackageInstallStatus.FILE_FAILED;
            }
        } catch (IOException ex) {
            LOG.error("Installation failed with I/O error", ex);
            stat = PackageInstallStatus.FILE_FAILED;
        } catch (PackageInstallException pie) {
            LOG.error("Failed", pie);
            reportInstallFailure(pkg, pie);
            stat = PackageInstallStatus.FILE_FAILED;
        } catch (InvalidPackageException pe) {
            LOG.error("Installation failed with Package error", pe);
            stat = PackageInstallStatus.INVALID_PACKAGE;
        } catch (final Exception e) {
            LOG.error("Installation failed with error", e);
            stat = PackageInstallStatus.FILE_FAILED;
        } finally {
            restrictionProcessor.enableRestrictionsAndUnlock();
            if (!StringUtils.isEmpty(packagePath)) {
                // Skipped for an empty path; otherwise the extracted tree is deleted whether or
                // not the install succeeded.
                FileUtils2.deletePath(packagePath);
            }
            pkg.close();
        }
        return stat;
    }

    /**
     * An IOException is logged to the notifier with a localized message naming the source file and
     * to the logger, and turns into false; installFiles then stops at that chunk.
     */
    private boolean copyFile(String sourceFileName, String destFileName) {
        try {
            fileCopier.copyFile(sourceFileName, destFileName);
            return true;
        } catch (IOException ex) {
            Context ctx = getContext();
            getNotifier().logError(ctx.getString(R.string.str_error_file_io, sourceFileName));
            LOG.error("Failed", ex);
        }
        return false;
    }

}
