/*
 * Installs an APK through the platform PackageInstaller session API. A full-install session is
 * created, the file is streamed into it, synced and committed, and the outcome is read from an
 * observer whose intent sender receives the commit result. Session parameters and the observer
 * come from Plus90PackageInstallerHelperFactory, and file copying from FileStreamAccess.
 * Uninstall, including the installer takeover, is inherited from Plus71PackageManagerAdapter,
 * whose reinstall step runs through this install method.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.RemoteException;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import net.quaritor.mobicontrol.appcontrol.application.PackageObserverUtil;
import net.quaritor.mobicontrol.appcontrol.application.Plus90PackageInstallObserver;
import net.quaritor.mobicontrol.appcontrol.application.Plus90PackageInstallerHelperFactory;
import app.util2.FileStreamAccess;
import app.util2.StreamUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Plus90PackageManagerAdapter extends Plus71PackageManagerAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(Plus90PackageManagerAdapter.class);

    private final PackageInstaller packageInstaller;
    private final Plus90PackageInstallerHelperFactory plus90PackageInstallerHelperFactory;
    private final FileStreamAccess fileUtilityProvider;

    @Inject
    Plus90PackageManagerAdapter(final Context context, final Plus90PackageInstallerHelperFactory plus90PackageInstallerHelperFactory, final FileStreamAccess fileUtilityProvider) {
        super(context);

        this.packageInstaller = context.getPackageManager().getPackageInstaller();
        this.plus90PackageInstallerHelperFactory = plus90PackageInstallerHelperFactory;
        this.fileUtilityProvider = fileUtilityProvider;
    }

    @Override
    public boolean installApplication(String apkPath, InstallFlags flags) throws RemoteException, InterruptedException {
        final File apkFile = new File(apkPath);

        PackageInstaller.Session session = null;
        final PackageInstaller.SessionParams sessionParams = plus90PackageInstallerHelperFactory
                .createSessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);

        // Bit test on the flag value. If flags combines INSTALL_EXTERNAL with
        // INSTALL_REPLACE_EXISTING, the AND keeps the external bit, so the result is above zero
        // and the session asks for external storage. Without that bit the AND is 0 and the default
        // location stays.
        int externalFlag = InstallFlags.INSTALL_EXTERNAL.getFlag();
        if ((flags.getFlag() & externalFlag) > 0) {
            sessionParams.setInstallLocation(PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL);
        }

        // Created before the session so that its intent sender is ready to hand to commit.
        final Plus90PackageInstallObserver observer = this.plus90PackageInstallerHelperFactory.createPackageInstallerObserver();

        try {
            int sessionId = this.packageInstaller.createSession(sessionParams);
            session = this.packageInstaller.openSession(sessionId);

            OutputStream s = null;
            try {
                // Writes under the APK file's own name at offset 0. A length of -1 tells the
                // session the size is not known in advance.
                s = session.openWrite(apkFile.getName(), 0, -1);
                this.fileUtilityProvider.copyTo(apkFile, s);

                // fsync makes the written bytes durable inside the session before the stream is
                // closed and the session committed.
                session.fsync(s);
            } finally {
                StreamUtils.closeQuietly(s);
            }
            // Commit is asynchronous, so the install result arrives at the observer's intent
            // sender rather than as a return value here.
            session.commit(observer.getIntentSender());
            LOGGER.debug("Install package request sent");
        } catch (IOException e) {
            LOGGER.error("Failed to install package", e);
        } finally {
            // Runs whether the write and commit succeeded or threw.
            StreamUtils.closeQuietly(session);
        }


        return PackageObserverUtil.getIsSucceededSynchronously(observer);
    }
}
