/*
 * Installs an APK by streaming it into a PackageInstaller session and then waiting for the system
 * to report the outcome. installApplication builds full-install session parameters through the
 * helper factory and adds an external-storage preference when the flags ask for it. It then
 * creates and opens a session, copies the file into it, fsyncs and closes the stream, and commits
 * with the observer's IntentSender. The session is closed in a finally block whether or not the
 * write succeeded. The returned boolean comes from waiting on the observer. The class is both an
 * installation manager and a PackageInstallerAdapter.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.util2.FileStreamAccess;
import app.util2.PackageInspector;
import app.util2.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import net.quaritor.mobicontrol.appcontrol.application.PackageObserverUtil;
import net.quaritor.mobicontrol.appcontrol.application.Plus90PackageInstallObserver;
import net.quaritor.mobicontrol.appcontrol.application.Plus90PackageInstallerHelperFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link ApplicationInstallationManager} which uses a {@link PackageInstaller} session
 * to install applications.
 */
public class Plus90ApplicationInstallationManager extends BasePlusApplicationInstallationManager implements PackageInstallerAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(Plus90ApplicationInstallationManager.class);
    private final PackageInstaller packageInstaller;
    private final Plus90PackageInstallerHelperFactory plus90PackageInstallerHelperFactory;
    private final FileStreamAccess fileUtilityProvider;

    @Inject
    Plus90ApplicationInstallationManager(
            PackageManagerHelper packageManagerHelper,
            ExecutorService executor,
            MessageBus messageBus,
            PackageInspector packageInspector,
            Context context,
            Plus90PackageInstallerHelperFactory plus90PackageInstallerHelperFactory,
            FileStreamAccess fileUtilityProvider) {
        super(packageManagerHelper, executor, messageBus, packageInspector);
        // The installer is looked up once, at construction, so every install call shares this one
        // PackageInstaller.
        this.packageInstaller = context.getPackageManager().getPackageInstaller();
        this.plus90PackageInstallerHelperFactory = plus90PackageInstallerHelperFactory;
        this.fileUtilityProvider = fileUtilityProvider;
    }

    @Override
    public boolean installApplication(final String path, final InstallFlags installFlags) throws InterruptedException {
        final File apkFile = new File(path);
        PackageInstaller.SessionParams params = plus90PackageInstallerHelperFactory.createSessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // Set installation location to external storage
        if ((installFlags.getFlag() & InstallFlags.INSTALL_EXTERNAL.getFlag()) > 0) {
            // This is a bitwise test: when the INSTALL_EXTERNAL bit is present in the combined
            // flag value, the AND is nonzero and external storage becomes the preferred location.
            // Otherwise the location is left at the session default.
            params.setInstallLocation(PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL);
        }
        final Plus90PackageInstallObserver observer = plus90PackageInstallerHelperFactory.createPackageInstallerObserver();
        // Declared outside both try blocks so that the outer finally can close it. It is still
        // null if createSession or openSession throws.
        PackageInstaller.Session session = null;
        try {
            try {
                int sessionId = packageInstaller.createSession(params);
                session = packageInstaller.openSession(sessionId);
                // Offset 0 and length -1 open one entry of unknown size, named after the APK file.
                OutputStream out = session.openWrite(apkFile.getName(), 0, -1);
                try {
                    fileUtilityProvider.copyTo(apkFile, out);
                    // Verify that all writes are flushed to disk.
                    session.fsync(out);
                } finally {
                    // Closing the stream before commit is needed because the session takes the
                    // written data as complete only when its streams are closed.
                    StreamUtils.closeQuietly(out);
                }

                // Commit the session
                session.commit(observer.getIntentSender());
                LOGGER.debug("Install package request sent");
            } catch (final IOException e) {
                // An IOException from any session step is only logged. The method does not return
                // here, so the result still comes from the observer below.
                LOGGER.error("Failed to install package", e);
            }
        } finally {
            StreamUtils.closeQuietly(session);
        }
        // The result is read from the observer, not from commit, because commit only queues the
        // install and reports through the IntentSender later.
        return PackageObserverUtil.getIsSucceededSynchronously(observer);
    }

}
