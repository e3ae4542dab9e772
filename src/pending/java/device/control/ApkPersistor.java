package device.control;

import com.google.inject.Inject;

import app.util2.ApplicationInfoAccessor;
import common.CertificateStorage;
import control.ShellCommandRunner;
import app.storage2.FileStoreApi;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps a copy of the agent APK in a target folder. The APK is copied into a fresh temp folder
 * under TEMP_ROOT and then moved with a shell mv.
 */
public class ApkPersistor {

    private static final String TEMP_ROOT = "/enterprise/usr/";
    private static final String MOVE_COMMAND_FORMAT = "mv %s %s";
    private static final Logger LOG = LoggerFactory.getLogger(ApkPersistor.class);

    private final ShellCommandRunner shellExecutor;
    private final FileStoreApi folderCleaner;
    private final CertificateStorage fileCopier;
    private final ApplicationInfoAccessor storageInfo;
    private final EnterpriseFolderCleaner tempFolderGuard;

    @Inject
    public ApkPersistor(final ShellCommandRunner shellExecutor,
            final FileStoreApi folderCleaner,
            final CertificateStorage fileCopier,
            final ApplicationInfoAccessor storageInfo,
            final EnterpriseFolderCleaner tempFolderGuard) {
        this.shellExecutor = shellExecutor;
        this.folderCleaner = folderCleaner;
        this.fileCopier = fileCopier;
        this.storageInfo = storageInfo;
        this.tempFolderGuard = tempFolderGuard;
    }

    /**
     * helper for long running operation to check if not interrupted
     */
    protected void checkInterrupted() throws InterruptedException {
        // isInterrupted does not clear the flag, so later checks on this thread still see the
        // interrupt.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("immortality task interrupted!");
        }
    }

    /**
     * @return temp folder to copy apk into
     * @throws IOException
     */
    protected String createTempFolder() throws IOException {
        // The enterprise folder is cleaned before the new temp folder is made under it.
        tempFolderGuard.cleanEnterpriseFolder();

        // The folder is named by the current time in milliseconds, for example
        // /enterprise/usr/123.
        File file = new File(TEMP_ROOT, String.valueOf(System.currentTimeMillis()));
        // A leftover entry with the same name must be removed first, or mkdir would fail.
        if (file.exists() && !file.delete()) {
            throw new IOException("Failed to create temp folder");
        }
        if (!file.mkdir()) {
            throw new IOException("Failed to create temp folder");
        }
        // The trailing separator lets callers append a file name directly, as copyApk does:
        // /enterprise/usr/123/MobiControl.apk.
        return file.getPath()
                + File.separatorChar;
    }

    /**
     * Copy MC apk into temp folder and move it into the target folder
     * @param sourceFolder
     * @param targetFolder
     * @return true if moved
     */
    protected boolean copyApk(String sourceFolder, String targetFolder) throws IOException {
        // sourceFolder and targetFolder must end with a separator, because the file name is
        // appended without one.
        final String path = sourceFolder + "MobiControl.apk";
        // A copy failure throws IOException and nothing is moved. A move failure only returns
        // false.
        fileCopier.copy(storageInfo.getApkPath(), path);
        // move apk from temp folder to target folder
        final String apkCopyDestination = targetFolder + "MobiControl.apk";
        LOG.debug("moving apk into:{}", apkCopyDestination);
        return moveFile(path, apkCopyDestination);
    }

    /**
     * cleaning up temp folder after persistency implementation finished
     * @param tmpFolderPath
     * @return true if deleted
     */
    protected boolean cleanupTempFolder(String tmpFolderPath) {
        LOG.debug("Persistency completed, cleaning up temps folders");
        File tmp = new File(tmpFolderPath);
        folderCleaner.deleteRecursively(new File(tmpFolderPath));
        // Returns true only if the path no longer exists after the recursive delete.
        return !tmp.exists();
    }

    /**
     * Moves file from source to target
     * @param copySourceFile
     * @param copyDestination
     * @return true if moved
     */
    protected boolean moveFile(final String copySourceFile, final String copyDestination) {
        // The move runs as a shell command, and its success is whatever the runner reports.
        final String cmd = String.format(MOVE_COMMAND_FORMAT, copySourceFile, copyDestination);
        boolean result = shellExecutor.run(cmd);
        LOG.debug("copying files:{} , and result:{}", copySourceFile, result);
        return result;
    }

}
