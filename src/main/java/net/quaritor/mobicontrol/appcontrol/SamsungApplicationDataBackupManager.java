/*
 * Backs up and restores one package's data through the Samsung ApplicationPolicy, passing it a
 * ParcelFileDescriptor opened on a file. Backup writes into a sibling ".temp" file, and only after
 * the policy reports code 0 does it replace the target by deleting it and renaming the temp file.
 * The finally block closes the descriptor and deletes the temp file on every path. Restore checks
 * that the path is an existing regular file before opening it. Any non-zero policy code, open
 * failure or SecurityException becomes ApplicationControlManagerException carrying the package
 * name.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.os.ParcelFileDescriptor;

import com.google.inject.Inject;

import app.util2.FileUtils2;
import app.util2.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Samsung implementation of {@link ApplicationDataBackupManager} that uses the
 * Samsung {@link android.app.enterprise.ApplicationPolicy} to perform backup and
 * restore of application data.
 */
public class SamsungApplicationDataBackupManager implements ApplicationDataBackupManager {

    /**
     * Create plus truncate lets a temp file left from an earlier attempt be reused and overwritten
     * from its start rather than added to.
     */
    private static final int BACKUP_MODE = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;

    private static final int RESTORE_MODE = ParcelFileDescriptor.MODE_READ_ONLY | ParcelFileDescriptor.MODE_CREATE;

    private static final Logger LOGGER =
            LoggerFactory.getLogger(SamsungApplicationDataBackupManager.class);

    private final ApplicationPolicy appPolicy;

    @Inject
    public SamsungApplicationDataBackupManager(ApplicationPolicy appPolicy) {
        this.appPolicy = appPolicy;
    }

    @Override
    public int backupApplicationData(String packageName, String fullFileName)
            throws ApplicationControlManagerException {

        // For a target "backup.dat" the policy writes to "backup.dat.temp" in the same directory,
        // so the later rename stays within one directory.
        final File tempFile = new File(fullFileName + ".temp");
        ParcelFileDescriptor tempDescriptor = null;

        // The backup is written to a temp file first, which is then renamed to the target file
        try {
            tempDescriptor = ParcelFileDescriptor.open(tempFile, BACKUP_MODE);
            int errorCode = appPolicy.backupApplicationData(packageName,
                    tempDescriptor);

            // A code of 0 is the only success value here, so a successful call always returns 0.
            if (errorCode != 0) {
                LOGGER.warn("Backup entry [{}] returned error [{}]",
                        fullFileName, errorCode);

                throw new ApplicationControlManagerException(
                        String.format("backupApplicationData failed Error[%s]", errorCode), packageName);
            }

            final File finalFile = new File(fullFileName);

            // The old target is deleted before the rename so the temp file can take its name. A
            // failed rename is logged and reported as an exception.
            FileUtils2.deleteFile(finalFile.getPath());
            if (!tempFile.renameTo(finalFile)) {
                LOGGER.warn("Backup entry [{}] unable to rename backup file [{}]",
                        tempFile, finalFile);
                throw new ApplicationControlManagerException(
                        String.format("backupApplicationData unable to rename backup file [%s]", finalFile), packageName);
            }
            return errorCode;
        } catch (FileNotFoundException e) {
            LOGGER.warn("Backup entry [{}] not found or permission denied",
                    fullFileName);

            throw new ApplicationControlManagerException(e.getMessage(), e, packageName);
        } catch (SecurityException e) {
            LOGGER.warn("SecurityException", e);
            throw new ApplicationControlManagerException(e.getMessage(), e, packageName);
        } finally {
            // tempDescriptor is still null here when open itself failed. After a failed policy
            // call or rename, deleteTempFile removes the partial temp file.
            StreamUtils.closeQuietly(tempDescriptor);
            deleteTempFile(tempFile);
        }
    }

    /**
     * Deletion failures, including a SecurityException, are only logged, so this cleanup never
     * replaces an exception already leaving the try block.
     */
    private static void deleteTempFile(File tempFile) {
        try {
            if (!tempFile.delete()) {
                LOGGER.warn("failed to delete temp file {}", tempFile);
            }
        } catch (SecurityException e) {
            LOGGER.warn("failed to delete temp file {}", tempFile, e);
        }
    }

    @Override
    public int restoreApplicationData(String packageName, String fullFileName)
            throws ApplicationControlManagerException {

        final File file = new File(fullFileName);
        // The two checks give distinct messages: a missing path fails here, while an existing
        // directory passes this check and fails the isFile test below.
        if (!file.exists()) {
            throw new ApplicationControlManagerException(
                    String.format("[restoreApplicationData] restore file [%s] doesn't exists", fullFileName),
                    packageName);
        }

        if (!file.isFile()) {
            throw new ApplicationControlManagerException(
                    String.format("[restoreApplicationData] restore entry [%s] is not a file or permission denied", fullFileName),
                    packageName);
        }

        ParcelFileDescriptor descriptor = null;
        int errorCode;

        try {
            descriptor = ParcelFileDescriptor.open(file, RESTORE_MODE);
            errorCode = appPolicy.restoreApplicationData(packageName,
                    descriptor);

            if (errorCode != 0) {
                LOGGER.warn("restore entry [{}] returned error [{}]",
                        fullFileName, errorCode);

                throw new ApplicationControlManagerException(
                        String.format("restoreApplicationData failed Error[%s]", errorCode), packageName);
            }
        } catch (FileNotFoundException e) {
            LOGGER.warn("Backup entry [{}] not found or permission denied",
                    fullFileName);

            throw new ApplicationControlManagerException(e.getMessage(), e, packageName);
        } catch (SecurityException e) {
            LOGGER.warn("SecurityException", e);
            throw new ApplicationControlManagerException(e.getMessage(), e, packageName);
        } finally {
            StreamUtils.closeQuietly(descriptor);
        }

        // Reached only when errorCode is 0, since every other outcome throws.
        return errorCode;
    }
}
