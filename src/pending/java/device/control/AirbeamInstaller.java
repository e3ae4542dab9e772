package device.control;

import com.google.common.io.ByteStreams;

import app.control.CommandRunner;
import app.util2.StreamOpener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persistency task that stages the APD file, install file and APK under the airbeam folders, using
 * a temp folder and shell commands.
 */
public class AirbeamInstaller implements PersistencyTask {
    private static final String MKDIR_COMMAND = "mkdir %s";
    private static final String CHOWN_COMMAND = "chown system.system %s";
    private static final String RM_COMMAND = "rm %s";
    static final String APD_FILE_NAME = "MobiControl.apd";
    private static final String INSTALL_FILE_NAME = "MobiControl.install";
    private static final String INSTALL_DIR = "/enterprise/airbeam/install/";
    private static final String PKG_DIR = "/enterprise/airbeam/pkg/";

    private static final Logger log = LoggerFactory.getLogger(AirbeamInstaller.class);
    private final StreamOpener source;
    private final CommandRunner shell;
    private final ApkPersistor tempStore;

    public AirbeamInstaller(StreamOpener streamOpener, CommandRunner commandRunner, ApkPersistor store) {
        source = streamOpener;
        shell = commandRunner;
        tempStore = store;
    }

    /**
     * Copies the asset into tempPath, then moves it. targetPathName must end with a separator
     * because the file name is appended directly.
     */
    private void copyAndMoveAsset(String fileName, String targetPathName, String tempPath) throws IOException {
        String filePath = copyAssetToFolder(fileName, tempPath);
        log.debug("Copied {} to tmp", fileName);
        String targetFileName = targetPathName + fileName;
        tempStore.moveFile(filePath, targetFileName);
        log.debug("Moved {} to {}", fileName, targetPathName);
    }

    /**
     * Shell results are ignored, so a missing file does not stop the other removal.
     */
    private void removeInstallFiles() {
        shell.run(String.format(RM_COMMAND, INSTALL_DIR + INSTALL_FILE_NAME));
        shell.run(String.format(RM_COMMAND, PKG_DIR + APD_FILE_NAME));
    }

    /**
     * Uses the same literal APK name that resetPersistency removes.
     */
    private void setOwnership() {
        shell.run(String.format(CHOWN_COMMAND, PKG_DIR + APD_FILE_NAME));
        log.debug("set ownership for the apk file");
        shell.run(String.format(CHOWN_COMMAND, INSTALL_DIR));
        shell.run(String.format(CHOWN_COMMAND, INSTALL_DIR + "MobiControl.apk"));
        shell.run(String.format(CHOWN_COMMAND, INSTALL_DIR + INSTALL_FILE_NAME));
    }

    @Override
    public void resetPersistency() throws ResetFailedException {
        log.debug("reset immortality - begin");
        shell.run(String.format(RM_COMMAND, INSTALL_DIR + "MobiControl.apk"));
        // Remove install and apd files in immortality-installer location
        removeInstallFiles();
        log.debug(" reset immortality - done");
    }

    /**
     * Steps run in order because the install directory must exist before the install file and APK
     * are moved into it. checkInterrupted between steps gives cancellation points. An
     * InterruptedException or IOException is logged and reported as a ResetFailedException, and
     * the temp folder is still removed in finally.
     */
    @Override
    public void enablePersistency() throws ResetFailedException {
        // Stays true unless the temp folder could not be cleaned up
        boolean smoothOp = true;
        // Create the temp folder and run the immortality installation here
        String tmpFolderPath = null;
        try {
            tmpFolderPath = tempStore.createTempFolder();
            // Copy the APD file to the pkg directory
            copyAndMoveAsset(APD_FILE_NAME, PKG_DIR, tmpFolderPath);
            tempStore.checkInterrupted();
            // Create the install directory
            createInstallDir();
            tempStore.checkInterrupted();
            // Copy the install file to the install directory
            copyAndMoveAsset(INSTALL_FILE_NAME, INSTALL_DIR, tmpFolderPath);
            tempStore.checkInterrupted();
            // Copy APK to install directory
            boolean couldCopyApk = tempStore.copyApk(tmpFolderPath, INSTALL_DIR);
            // If the APK copy fails, the files already placed are removed. This exception leaves
            // the method before the cleanup check below, so a cleanup failure is then not
            // reported.
            if (!couldCopyApk) {
                // Clean everything up
                removeInstallFiles();
                log.error("Bail out ...");
                throw new ResetFailedException("failed copying MobiControl.apk to " + INSTALL_DIR);
            }
            tempStore.checkInterrupted();
            // Make sure all files have the proper ownership
            setOwnership();
            tempStore.checkInterrupted();
        } catch (InterruptedException | IOException e) {
            log.debug("", e);
            throw new ResetFailedException("failed enabling persistency: " + e);
        } finally {
            // Clean up tmpFolder
            if (tmpFolderPath != null) {
                smoothOp &= tempStore.cleanupTempFolder(tmpFolderPath);
            }
        }
        // Reached only when the try block finished; fails if the temp
        // folder could not be removed.
        if (!smoothOp) {
            throw new ResetFailedException("failed to delete temp folder file " + tmpFolderPath);
        }
    }

    /**
     * Writes the asset into sourcePath and overwrites an existing file. If the opener returns
     * null, the file stays empty but its path is still returned.
     */
    protected String copyAssetToFolder(String filename, String sourcePath) throws IOException {
        File targetfile = new File(sourcePath + filename);

        if (!targetfile.createNewFile()) {
            log.warn("Could not create file {}", filename);
        }

        if (targetfile.exists()) {
            // A null resource is allowed in try-with-resources; it is simply not closed.
            try (InputStream open = source.open(filename); OutputStream output = new FileOutputStream(targetfile)) {
                if (open == null) {
                    log.error("Failed to copy empty stream {}", filename);
                } else {
                    ByteStreams.copy(open, output);
                    log.debug("copy file:{}  to target ", filename);
                }
            }
        }
        return targetfile.getAbsolutePath();
    }

    /**
     * The mkdir result is only logged, so an existing directory does not stop enablePersistency.
     */
    protected void createInstallDir() {
        String cmd = String.format(MKDIR_COMMAND, INSTALL_DIR);
        boolean rc = shell.run(cmd);
        log.debug("airbeam/install folder has been created , result:{}", rc);
    }
}
