/*
 * Checks a package archive before it is installed and returns the result as a
 * PackageInstallStatus. getInstallStatus first confirms the file is readable, reserves a temporary
 * path and opens the package through the factory. It then checks the platform and free space,
 * extracts into the temporary path, applies permissions to each unpacked chunk, and requires every
 * chunk to be a readable APK no older than the installed one. The first step that fails decides
 * the status, and the finally block always deletes the temporary path and closes the package.
 * matchesPackage separately opens a package only to compare its wrapper version with an id.
 */
package packager;

import com.google.inject.Inject;

import app.errors.InvalidPackageException;
import app.pcg.Chunk;
import app.pcg.PackageFile;
import app.pcg.PackageFileFactory;
import app.storage2.FileStoreApi;
import app.storage2.FilePermissionsApi;
import app.util2.FilePermission;
import app.util2.FileUtils2;
import app.util2.StringUtils;

import java.io.File;
import java.io.IOException;

import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApkPackageChecker implements PackageVerifier {
    /**
     * Substring looked for in IOException messages to tell a full disk (the POSIX "no space left"
     * error name) from other I/O failures during extraction.
     */
    private static final String ENOSPC_MESSAGE = "ENOSPC";
    private static final Logger LOG = LoggerFactory.getLogger(ApkPackageChecker.class);

    private final PackageManagerHelper packageManagerHelper;
    private final FileStoreApi storageChecker;
    private final FilePermissionsApi fileOps;

    private final PackageFileFactory packageReader;

    @Inject
    public ApkPackageChecker(final PackageManagerHelper packageManagerHelper,
                             final FileStoreApi storageChecker,
                             final FilePermissionsApi fileOps,
                             final PackageFileFactory packageReader) {
        this.packageManagerHelper = packageManagerHelper;
        this.storageChecker = storageChecker;
        this.fileOps = fileOps;
        this.packageReader = packageReader;
    }

    /**
     * Statuses are checked in this order: an unreadable path gives INVALID_PACKAGE, and a readable
     * file that is not a package archive gives APK_FORMAT_NOT_CORRECT. An archive whose version
     * comparison is below zero gives APP_VERSION_DOWNGRADE. A comparison of zero or above, meaning
     * the same version or a newer one, stays OK.
     */
    private PackageInstallStatus checkEntry(final Chunk chunk) {
        PackageInstallStatus result = PackageInstallStatus.OK;
        final String apkPath = chunk.getUnpackedPath();

        if (storageChecker.canRead(apkPath)) {
            if (packageManagerHelper.isPackageArchive(apkPath)) {
                if (packageManagerHelper.compareApkVersionToInstalledVersion(apkPath) < 0) {
                    result = PackageInstallStatus.APP_VERSION_DOWNGRADE;
                }
            } else {
                result = PackageInstallStatus.APK_FORMAT_NOT_CORRECT;
            }
        } else {
            result = PackageInstallStatus.INVALID_PACKAGE;
        }
        return result;
    }

    /**
     * Each part is guarded, so finally blocks can call this after open threw and left the package
     * null; matchesPackage passes a null path because it extracts nothing.
     */
    private static void cleanup(String subDir, PackageFile file) {
        if (!StringUtils.isEmpty(subDir)) {
            FileUtils2.deletePath(subDir);
        }
        if (!(file == null)) {
            file.close();
        }
    }

    /**
     * For each chunk, permissions are applied recursively under its unpacked path, and then the
     * path itself gets RWXU_RWXG_RXO. An IOException ends the loop and reaches prepareFiles, which
     * maps it to a status.
     */
    private void setPermissions(PackageFile packageFile) throws IOException {
        for (Chunk chunk: packageFile.getReader().getChunks()) {
            File outFile = new File(chunk.getUnpackedPath());
            fileOps.applyPermissionsRecursively(chunk.getUnpackedPath());
            fileOps.applyPermission(outFile, FilePermission.RWXU_RWXG_RXO);
        }
    }

    /**
     * Extraction and permission setting must both succeed before any chunk is checked, because
     * checkEntry reads the unpacked paths they produce.
     */
    private PackageInstallStatus prepareFiles(PackageFile packageFile, String extractLocation) {
        PackageInstallStatus status = PackageInstallStatus.OK;

        try {
            packageFile.extract(extractLocation);
            setPermissions(packageFile);
        } catch (IOException e) {
            LOG.error("Failed with io exception", e);
            // The null check protects the contains call; a message containing "ENOSPC" maps to
            // OUT_OF_STORAGE, and any other or missing message maps to FILE_FAILED.
            status = e.getMessage() != null && e.getMessage().contains(ENOSPC_MESSAGE)
                    ? PackageInstallStatus.OUT_OF_STORAGE
                    : PackageInstallStatus.FILE_FAILED;
        } catch (InvalidPackageException e) {
            LOG.error("Failed with package exception", e);
            status = PackageInstallStatus.INVALID_PACKAGE;
        }

        if (status.isSuccessful()) {
            // Each chunk overwrites status, and the loop stops at the first unsuccessful one, so
            // the result is the first bad chunk in reader order or the last chunk's status.
            for (Chunk chunk : packageFile.getReader().getChunks()) {
                status = checkEntry(chunk);
                if (!status.isSuccessful()) {
                    break;
                }
            }
        }

        return status;
    }

    /**
     * The platform is checked before space, so an incompatible package reports INCOMPATIBILITY
     * even when storage is also short. An IOException from either reader call becomes FILE_FAILED.
     */
    private static PackageInstallStatus checkStorageAndPlatform(PackageFile file) {
        PackageInstallStatus status;

        try {
            if (file.getReader().checkPlatform()) {
                if (file.getReader().hasEnoughSpace()) {
                    status = PackageInstallStatus.OK;
                } else {
                    LOG.error("Installation failed, not enough storage");
                    status = PackageInstallStatus.OUT_OF_STORAGE;
                }
            } else {
                LOG.error("Installation failed with Invalid OS or platform");
                status = PackageInstallStatus.INCOMPATIBILITY;
            }
        } catch (IOException e) {
            LOG.error("Installation failed, not enough storage", e);
            status = PackageInstallStatus.FILE_FAILED;
        }
        return status;
    }

    @Override
    public boolean matchesPackage(final String filePath, final String packageId) {
        PackageFile pkgFile = null;

        try {
            pkgFile = packageReader.open(filePath);
            // The comparison is evaluated before finally runs, so the package is closed only after
            // its wrapper version has been read.
            return packageId.equals(pkgFile.getWrapperVersion());
        } catch (IOException | InvalidPackageException e) {
            LOG.error("Invalid package", e);
        } finally {
            cleanup(null, pkgFile);
        }
        return false;

    }

    @Override
    public PackageInstallStatus getInstallStatus(final String packagePath) {

        // Returns before a temporary path is reserved, so nothing has to be cleaned up on this
        // path.
        if (!storageChecker.canRead(packagePath)) {
            return PackageInstallStatus.FILE_NOT_FOUND;
        }

        PackageInstallStatus status;
        // Reserved outside the try so the finally block can still delete it when open throws.
        String subDir = packageReader.nextTempPath();
        PackageFile pkg = null;

        try {
            pkg = packageReader.open(packagePath);

            status = checkStorageAndPlatform(pkg);

            if (status.isSuccessful()) {
                status = prepareFiles(pkg, subDir);
            }
        } catch (InvalidPackageException e) {
            LOG.error("Invalid package", e);
            status = PackageInstallStatus.INVALID_PACKAGE;
        } catch (IOException e) {
            LOG.error("Cannot open package file", e);
            status = PackageInstallStatus.FILE_FAILED;
        } finally {
            cleanup(subDir, pkg);
        }

        return status;
    }
}
