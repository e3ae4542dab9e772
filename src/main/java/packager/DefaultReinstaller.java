/*
 * Restores backed-up packages once a package callback reports it has finished. For each descriptor
 * the repository lists as a backup, it checks for the package file in the backup directory under
 * the storage root. If the file is there, it releases and saves the descriptor, copies the file
 * into the package directory, and asks the package store to uninstall the package by name. If the
 * file is missing, the descriptor is marked unreported and saved, and non-backup records are
 * deleted once after the loop. A failure on one package is logged and the loop moves on to the
 * next.
 */
package packager;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;

import agent.storage.StorageDirectory;
import app.storage2.FileOperationsApi;
import app.storage2.PathProvider;

import net.quaritor.mobicontrol.MobiControlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultReinstaller implements PackageCallback {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultReinstaller.class);
    private final FileOperationsApi fileCopier;
    private final PathProvider pathProvider;
    private final PackageDescriptorDao repository;
    private final PackageStore lockHandler;
    private final String installDir;

    @Inject
    DefaultReinstaller(FileOperationsApi fileCopier,
                       PathProvider pathProvider,
                       @StorageDirectory String rootDir,
                       PackageDescriptorDao repository,
                       PackageStore lockHandler) {
        this.fileCopier = fileCopier;
        this.pathProvider = pathProvider;
        this.repository = repository;
        this.lockHandler = lockHandler;
        // Derived once from the storage root; resolveInstallFile and fileExists both read from
        // this same backup directory, so the existence check and the copy source always agree.
        this.installDir = PackageBackupPaths.backupPath(rootDir);
    }

    private File resolveInstallFile(String name) {
        return new File(installDir, name);
    }

    private File resolveStorageFile(String name) {
        return new File(pathProvider.getPkgDirectory(), name);
    }

    private void clearPackage(PackageDescriptor pkg) throws MobiControlException {
        lockHandler.uninstallPackage(pkg.getName());
    }

    /**
     * The descriptor is released and saved before the copy runs, so if copyFile throws an
     * IOException the saved change stays in place while clearPackage is skipped.
     */
    private void copyPackageFile(PackageDescriptor pkg) throws IOException {
        pkg.release();
        repository.update(pkg);
        fileCopier.copyFile(resolveInstallFile(pkg.getPackageFileName()).getPath(),
                resolveStorageFile(pkg.getPackageFileName()).getPath());
    }

    @Override
    public void onFinished() {
        LOG.debug("reinstall ... start ");
        // Set when any backup descriptor has no file, so deleteNonBackup runs at most once per
        // call rather than once per missing file.
        boolean needToDeleteNotBackupPackage = false;
        for (PackageDescriptor pkg : repository.findBackups()) {
            if (fileExists(pkg.getPackageFileName())) {
                try {
                    copyPackageFile(pkg);
                    // Reached only when the copy did not throw, so a package whose file could not
                    // be copied is never uninstalled here.
                    clearPackage(pkg);
                } catch (MobiControlException mce) {
                    LOG.error("error : ", mce);
                } catch (IOException e) {
                    LOG.error("error : ", e);
                }
            } else {
                // Clearing the reported flag and saving it happens before the bulk deleteNonBackup
                // below.
                pkg.setReported(false);
                repository.update(pkg);
                needToDeleteNotBackupPackage = true;
            }
        }
        if (needToDeleteNotBackupPackage) {
            repository.deleteNonBackup();
        }
        LOG.debug("reinstall ... end ");
    }

    /**
     * Package-private and resolved against installDir, the same directory resolveInstallFile
     * copies from.
     */
    boolean fileExists(String name) {
        return new File(installDir, name).exists();
    }
}
