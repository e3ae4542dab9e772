/*
 * Installs one APK through the Sony installation wrapper. It first copies the APK into the app's
 * private files directory, then requests installation and waits for the install observer's result,
 * and finally deletes the copy. copyApkFile copies the file and sets permissions on the copy.
 * requestInstallation submits the request on a worker thread with a 60-second limit, and
 * checkInstallationStatus blocks on the observer. Every failure surfaces as
 * SonyInstallationException, with a message mapped from the numeric code. Each instance is tied to
 * one source file and one observer, both fixed in the constructor.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.net.Uri;

import app.storage2.FilePermissionsApi;
import util.CertificateStorage;
import app.util2.FilePermission;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonyApkInstaller {

    private static final Logger LOGGER = LoggerFactory.getLogger(SonyApkInstaller.class);
    private final File apkFile;
    private final File installApk;
    private final SonyApplicationInstallationWrapper configuration;
    private final CertificateStorage fileCopier;
    private final FilePermissionsApi filePermissionsManager;
    private final Context context;
    private final SonyInstallObserver sonyInstallObserver;

    public SonyApkInstaller(final File apkFile,
                            final SonyApplicationInstallationWrapper configuration,
                            final CertificateStorage certificateStorage,
                            final FilePermissionsApi filePermissionsManager,
                            final Context context) {
        this.apkFile = apkFile;
        this.configuration = configuration;
        this.fileCopier = certificateStorage;
        this.filePermissionsManager = filePermissionsManager;
        this.context = context;
        // The target is the files directory plus the source file's name, so /downloads/app.apk
        // maps to <filesDir>/app.apk. Permissions and cleanup both act on this path after the
        // copier has written into that directory.
        installApk = getTargetApk();
        // One observer is shared by the install request and the status check, so the result waited
        // on belongs to this request.
        sonyInstallObserver = new SonyInstallObserver();
    }

    private File getTargetApk() {
        return new File(context.getFilesDir(), apkFile.getName());
    }

    /**
     * The order is fixed: the copy must exist before installing, and it is deleted only
     * afterwards. An exception from the copy step skips cleanup.
     */
    public void install() throws SonyInstallationException {
        copyApkFile();
        try {
            installFile();
        } finally {
            cleanup();
        }
    }

    private void installFile() throws SonyInstallationException {
        LOGGER.debug("Installing apk: {}", installApk);
        requestInstallation();
        checkInstallationStatus();
    }

    private void requestInstallation() throws SonyInstallationException {
        // The one-element array lets the Runnable hand its return code back to this thread; the
        // code stays 0 if the thread never assigns it.
        final int[] requestResult = new int[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                requestResult[0] = configuration.installPackage(false, Uri.fromFile(installApk), sonyInstallObserver);
            }
        });
        try {
            thread.start();
            // The wait is bounded to 60 seconds. On timeout the worker thread is not stopped; only
            // the wait is abandoned.
            thread.join(TimeUnit.SECONDS.toMillis(60));
            if (thread.isAlive()) {
                throw new SonyInstallationException("Installation request timed out");
            }
            final int result = requestResult[0];
            LOGGER.debug("requestResult: {}", result);
            // Only negative codes count as a rejected request; 0 or positive codes go on to the
            // observer wait. For example, -2 yields "Installation request failed: Invalid path:
            // -2".
            if (result < 0) {
                throw new SonyInstallationException(String.format("Installation request failed: %s",
                        getInstallationRequestResultMessage(result)));
            }
        } catch (final InterruptedException e) {
            throw new SonyInstallationException("[SonyApkInstaller][requestInstallation] InterruptedException", e);
        }
    }

    private static String getInstallationRequestResultMessage(final int result) {
        switch (result) {
            case 0:
                return String.format("AOK: %d", result);

            // This is the wrapper's code for an exception thrown by the vendor call. Negative
            // codes without a case fall to the default branch.
            case SonyApplicationInstallationWrapper.UNEXPECTED_ERROR:
                return "Unknown error";

            case -2:
                return String.format("Invalid path: %d", result);

            case -3:
                return String.format("Invalid permission: %d", result);

            case -1:
                return String.format("Unknown: %d", result);

            default:
                return String.format("Unexpected result: %d", result);
        }
    }

    private void checkInstallationStatus() throws SonyInstallationException {
        // Blocks on the observer. Any value other than 0, including
        // SonyInstallObserver.NO_CALLBACK, is turned into an exception with a mapped message.
        int installationResult = this.sonyInstallObserver.waitForResult();
        if (!isSuccess(installationResult)) {
            throw new SonyInstallationException(String.format("Installation failed: %s",
                    getInstallationResultMessage(installationResult)));
        }
        LOGGER.debug("Installation complete: {}", installApk);
    }

    private static boolean isSuccess(final int installationResult) {
        return installationResult == 0;
    }


    private static String getInstallationResultMessage(final int result) {
        switch (result) {
            case 0:
                return "Success";

            case SonyInstallObserver.NO_CALLBACK:
                return "No callback from MDM API";

            case -1:
                return "Internal error";

            case -2:
                return "PackageManager failure";

            default:
                return String.format("Unknown error code %d", result);

        }
    }

    private void cleanup() {
        // A failed delete is only logged, so cleanup in the finally block never replaces the
        // installation outcome.
        if (!this.installApk.delete()) {
            LOGGER.info("failed to delete source file: {}", this.installApk);
        }
    }

    private void copyApkFile() throws SonyInstallationException {
        try {
            copyFileToFilesDir();
        } catch (IOException e) {
            // The IOException is wrapped so callers see only SonyInstallationException.
            throw new SonyInstallationException("Failed to copy file", e);
        }
    }

    private void copyFileToFilesDir() throws IOException {
        LOGGER.debug("Apk downloaded to: {}", apkFile);
        LOGGER.debug("Copying file to: {}", context.getFilesDir());
        fileCopier.copy(apkFile.getAbsolutePath(), context.getFilesDir().getAbsolutePath());
        // Permissions are set on the copied file, not the source: first recursively on its path,
        // then the explicit RWU_RWG_RO mode.
        filePermissionsManager.applyPermissionsRecursively(installApk.getAbsolutePath());
        filePermissionsManager.applyPermission(installApk, FilePermission.RWU_RWG_RO);
    }
}
