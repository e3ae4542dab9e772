/*
 * Runs one install of an APK file through a PackageInstaller session. commit runs the base commit
 * and then queues doCommit on the executor. doCommit creates a session named after the archive's
 * package, copies the file in, and commits with an IntentSender that broadcasts
 * ACTION_INSTALL_COMPLETE to this app. installationSessionId is 0 when no platform session is
 * held; doCommit refuses to run while it is non-zero and abandon resets it.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Build;

import app.util2.StreamUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AfwInstallationSession extends BaseInstallationSession {

    private static final Logger LOGGER = LoggerFactory.getLogger(AfwInstallationSession.class);

    /**
     * The installation manager's receiver filters on this action, and createIntentSender targets
     * it.
     */
    static final String ACTION_INSTALL_COMPLETE = "net.quaritor.mobicontrol.INSTALL_COMPLETE";

    private final PackageManagerHelper packageManagerHelper;
    private final PackageInstaller packageInstaller;
    private final Context context;
    private final ExecutorService executor;

    AfwInstallationSession(Context context, ExecutorService executorService, String inFileName, PackageManagerHelper packageManagerHelper) {
        super(inFileName, packageManagerHelper);
        this.context = context;
        this.packageInstaller = context.getPackageManager().getPackageInstaller();
        this.packageManagerHelper = packageManagerHelper;
        this.executor = executorService;
        this.installationSessionId = 0;
    }

    /**
     * From UPSIDE_DOWN_CAKE on, an extra flag bit is ORed in; earlier levels get FLAG_MUTABLE
     * alone, which the installer needs so it can add status extras to the broadcast.
     */
    private int getPendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return PendingIntent.FLAG_MUTABLE | (1 << 24);
        }

        return PendingIntent.FLAG_MUTABLE;
    }

    /**
     * Copies the file into the session and fsyncs it before returning. On any IOException the
     * whole session is abandoned before rethrowing, and both streams are closed in every case.
     */
    private static void writeSession(String sourcePath, PackageInstaller.Session session, String fileName) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourcePath);
            // Offset 0 and length -1 open the entry without a declared size.
            out = session.openWrite(fileName, 0, -1);
            StreamUtils.copyStream(in, out);
            session.fsync(out);
        } catch (IOException e) {
            session.abandon();
            throw new IOException("Failed write to outstream", e);
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }

    @Override
    public synchronized void abandon() {
        // Abandons only if the installer still knows the id; the id is reset to 0 either way so
        // the next doCommit can start.
        if (packageInstaller.getSessionInfo(this.installationSessionId) != null) {
            packageInstaller.abandonSession(this.installationSessionId);
        }
        this.installationSessionId = 0;
    }

    @Override
    public void commit() {
        super.commit();
        // Returns before the platform session exists; the work happens on the executor.
        executor.submit(() -> doCommit());
    }

    @SuppressLint("MutableImplicitPendingIntent")
    protected IntentSender createIntentSender(final int sessionId) {
        Intent intent = new Intent(ACTION_INSTALL_COMPLETE).setPackage(context.getPackageName());
        // Using the session id as request code keeps PendingIntents of concurrent sessions
        // distinct.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent, getPendingIntentFlags());
        return pendingIntent.getIntentSender();
    }

    /**
     * Commit the install request.
     */
    protected synchronized void doCommit() {
        // Guards against a second commit while a platform session is already held; retries must
        // call abandon first.
        if (this.installationSessionId != 0) {
            LOGGER.error("Installation sessions was already started, aborting new attempt!");
            return;
        }

        final String fileName = getPackageFileName();

        LOGGER.debug("{}", fileName);
        final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        String packageName = packageManagerHelper.getPackageArchivePackageName(fileName);
        params.setAppPackageName(packageName);

        PackageInstaller.Session session = null;
        try {
            final int sessionId = packageInstaller.createSession(params);
            // Stored before writing, so after a failed write the id stays non-zero until abandon
            // clears it.
            this.installationSessionId = sessionId;
            session = packageInstaller.openSession(sessionId);
            // The session entry name is the path with slashes turned into dots, e.g. "/data/x.apk"
            // becomes ".data.x.apk".
            writeSession(fileName, session, fileName.replaceAll("/", "."));
            session.commit(createIntentSender(sessionId));
            LOGGER.debug("Session committed: {}", sessionId);
        } catch (IOException e) {
            // A failed write is only logged here; no status broadcast was requested for this
            // session.
            LOGGER.error("Failed to install [{}]", fileName, e);
        } finally {
            if (session != null) {
                // Closing the session handle after commit releases it without cancelling the
                // committed install.
                StreamUtils.closeQuietly(session);
            }
        }
    }
}
