package packager;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;

import agent.storage.StorageDirectory;
import app.storage2.FileOperationsApi;

import net.quaritor.mobicontrol.MobiControlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * When finished, restores each backed-up package file from the backup directory. Backups without a
 * file are marked unreported and trigger cleanup.
 */
public class ReinstallTask implements PackageCallback {

    private static final Logger LOG = LoggerFactory.getLogger(ReinstallTask.class);

    private final FileOperationsApi installer;
    private final PackageDescriptorDao descriptors;
    private final PackageStore notifier;
    private final String directoryPath;

    @Inject
    ReinstallTask(final FileOperationsApi fileOperationsApi,
                  @StorageDirectory final String backupDir,
                  final PackageDescriptorDao descriptors,
                  final PackageStore notifier) {
        this.installer = fileOperationsApi;
        this.descriptors = descriptors;
        this.notifier = notifier;
        this.directoryPath = getDirectory(backupDir);
    }

    private static String getDirectory(final String backupDir) {
        return PackageBackupPaths2.getBackupPath(backupDir);
    }

    private File fileFor(final String packageName) {
        return new File(getDirectory(), packageName);
    }

    private String getDirectory() {
        return directoryPath;
    }

    private void notifyInstalled(final PackageDescriptor packageDescriptor) throws MobiControlException {
        notifier.uninstallPackage(packageDescriptor.getName());
    }

    /**
     * The descriptor is released and stored before the copy, so a failed copy still leaves the
     * updated record.
     */
    private void reinstall(final PackageDescriptor packageDescriptor) throws IOException {
        packageDescriptor.release();
        descriptors.update(packageDescriptor);
        installer.copyFile(fileFor(packageDescriptor.getName()).getPath(), packageDescriptor.getFilePath());
    }

    @Override
    public void onFinished() {
        LOG.debug("reinstall ... start ");

        boolean needDeleteNonBackups = false;

        // A failure for one package is only logged, and the loop moves on to the next.
        for (final PackageDescriptor packageDescriptor : descriptors.findBackups()) {
            final String packageName = packageDescriptor.getName();
            if (isInstalled(packageName)) {
                try {
                    reinstall(packageDescriptor);
                    notifyInstalled(packageDescriptor);
                } catch (MobiControlException e) {
                    LOG.error("err ", e);
                } catch (IOException e) {
                    LOG.error("error : ", e);
                }
            } else {
                // No backup file: mark it unreported. Non-backup descriptors are then deleted
                // once, after the loop.
                packageDescriptor.setReported(false);
                descriptors.update(packageDescriptor);
                needDeleteNonBackups = true;
            }
        }

        if (needDeleteNonBackups) {
            descriptors.deleteNonBackup();
        }

        LOG.debug("reinstall ... end ");
    }

    /**
     * True when a file named after the package exists in the backup directory. It does not query
     * the system for installed packages.
     */
    boolean isInstalled(final String packageName) {
        final File backupFile = new File(getDirectory(), packageName);
        return backupFile.exists();
    }
}
