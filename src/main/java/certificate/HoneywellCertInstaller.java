/*
 * Installs a certificate through an external installer package as a blocking request and response.
 * A receiver for the result action is registered first. Then an activity intent carrying the
 * certificate data, name and password is started. The calling thread waits on the observer until
 * it reports the certificate installed or its timeout runs out. The caller supplies both actions
 * in one list: index 0 is the install action and index 1 is the result action.
 */
package certificate;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

import net.quaritor.mobicontrol.cert.HoneywellCertificateInstallObserver;

import app.broadcast.ReceiverRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HoneywellCertInstaller {

    private static final Logger LOGGER = LoggerFactory.getLogger(HoneywellCertInstaller.class);

    private static final String HONEYWELL_INSTALLER_PACKAGE = "com.honeywell.certinstaller";
    private static final String EXTRA_CERT_NAME = "request_cert_name";
    private static final String EXTRA_CERT_PASSWORD = "request_cert_password";
    private static final String EXTRA_CERT_USAGE = "request_cert_usage";
    private static final String EXTRA_CERT_DATA = "request_cert_data";
    private static final String EXTRA_CERT_TOKEN = "request_cert_token";
    private static final int ZERO_FLAG = 0;
    private static final int NO_FLAGS = 1;

    /**
     * Static-only helper; the constructor throws, so even reflective instantiation fails.
     */
    private HoneywellCertInstaller() {
        throw new IllegalStateException("Honeywell Utility class");
    }

    /**
     * The intent targets the installer package explicitly, so only that package can handle it, and
     * the token extra is always ZERO_FLAG. FLAG_ACTIVITY_NEW_TASK is also what lets startActivity
     * work from a Context that is not an Activity.
     */
    private static Intent createInstallIntent(final byte[] certData, final String password, final String name, final String actionSetting) {
        final Intent intent = new Intent(actionSetting);
        intent.setPackage(HONEYWELL_INSTALLER_PACKAGE);
        intent.putExtra(EXTRA_CERT_NAME, name);
        intent.putExtra(EXTRA_CERT_PASSWORD, password);
        intent.putExtra(EXTRA_CERT_USAGE, -1);
        intent.putExtra(EXTRA_CERT_DATA, certData);
        intent.putExtra(EXTRA_CERT_TOKEN, ZERO_FLAG);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Start the installer outside of any existing task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Blocks the calling thread for up to the observer's timeout. certPath becomes the name extra
     * and certHash is sent as the certificate data. actionSettings needs at least two entries,
     * otherwise get(1) throws IndexOutOfBoundsException before anything is registered. Returns
     * false on timeout and throws CertificateInstallException if the wait is interrupted.
     */
    public static boolean installCertificate(final Context context, final String certPath, final byte[] certHash,
                                             final String password, final List<String> actionSettings,
                                             final ReceiverRegistrar receiverRegistrar) throws CertificateInstallException {

        final HoneywellCertificateInstallObserver certInstallerObserver = new HoneywellCertificateInstallObserver();

        // Registered before the activity starts, so a result broadcast that arrives quickly is not
        // missed.
        registerInstallReceiver(context, certInstallerObserver, actionSettings.get(1), receiverRegistrar);

        // The finally block unregisters the receiver even if startActivity throws or the wait is
        // interrupted.
        try {
            context.startActivity(createInstallIntent(certHash, password, certPath, actionSettings.get(0)));
            return waitForInstall(certInstallerObserver);
        } finally {
            unregisterInstallReceiver(context, certInstallerObserver);
        }
    }

    /**
     * Waits on the observer's own monitor in a loop and recomputes the time left from a fixed
     * deadline after each wake-up, so spurious wake-ups do not stretch the total wait. Example:
     * with a 30000 ms timeout and a wake-up at 12000 ms with nothing installed, remaining becomes
     * 18000 and the loop waits again. The remaining > 0 check also keeps wait(0), which would
     * block with no limit, from ever being called.
     */
    private static boolean waitForInstall(final HoneywellCertificateInstallObserver certInstallerObserver)
            throws CertificateInstallException {
        synchronized (certInstallerObserver) {
            final long timeout = certInstallerObserver.getTimeoutMillis();
            final long endTime = System.currentTimeMillis() + timeout;
            try {
                long remaining = timeout;
                while (!certInstallerObserver.isCertInstalled() && remaining > 0) {
                    certInstallerObserver.wait(remaining);
                    remaining = endTime - System.currentTimeMillis();
                }
            } catch (final InterruptedException e) {
                throw new CertificateInstallException("Cert Installation Interrupted", e);
            }

            if (!certInstallerObserver.isCertInstalled()) {
                LOGGER.debug("Timeout while waiting for CertificateInstallObserver: {}", certInstallerObserver);
            }
        }
        // Read again after the lock is released, so an install reported just after the deadline
        // still counts.
        return certInstallerObserver.isCertInstalled();
    }

    /**
     * RECEIVER_EXPORTED lets a broadcast sent by another package reach this receiver.
     */
    private static void registerInstallReceiver(final Context context, final HoneywellCertificateInstallObserver cerInstallerObserver,
                                                final String action, final ReceiverRegistrar receiverRegistrar) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(action);

        receiverRegistrar.registerReceiver(context, cerInstallerObserver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Runs once per registration; unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    private static void unregisterInstallReceiver(final Context context, final HoneywellCertificateInstallObserver certInstallerObserver) {
        if (!certInstallerObserver.isCertInstalled()) {
            LOGGER.debug("Timeout while waiting for CertificateInstallObserver: {}", certInstallerObserver);
        }

        context.unregisterReceiver(certInstallerObserver);
    }
}
