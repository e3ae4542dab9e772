package net.quaritor.mobicontrol.cert;

import android.content.Context;
import android.content.Intent;

import certificate.CertificateStatusProvider;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.quaritor.mobicontrol.broadcastreceiver.ProtectedBroadcastReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This class works with the Honeywell Certificate Installer in order to determine
 * whether the certificate was installed or not.
 */
public class HoneywellCertificateInstallObserver extends ProtectedBroadcastReceiver
        implements CertificateStatusProvider {
    /**
     * Becomes 10000 ms in getTimeoutMillis.
     */
    static final int INSTALL_TIMEOUT_IN_SECONDS = 10;

    private static final Logger LOGGER = LoggerFactory.getLogger(HoneywellCertificateInstallObserver.class);

    private static final String HONEYWELL_CERT_INSTALLER_INTENT_RESPONSE_CERT_NAME = "response_cert_name";
    private static final String HONEYWELL_CERT_INSTALLER_INTENT_RESPONSE_CERT_RESULT = "response_cert_result";

    /**
     * Starts false, so a query made before any response arrives reports the certificate as not
     * installed.
     */
    private final AtomicBoolean isInstalled = new AtomicBoolean(false);

    @Override
    public long getTimeoutMillis() {
        return TimeUnit.SECONDS.toMillis(INSTALL_TIMEOUT_IN_SECONDS);
    }

    @Override
    public boolean isCertInstalled() {
        return isInstalled.get();
    }

    @Override
    public void onProcess(final Context context, final Intent intent) {
        // Serializes concurrent deliveries so the stored flag and its log line come from the same
        // intent.
        synchronized (this) {
            // Each response overwrites the previous one, so the last one wins even if it is false;
            // a missing result extra counts as false.
            isInstalled.set(intent.getBooleanExtra(HONEYWELL_CERT_INSTALLER_INTENT_RESPONSE_CERT_RESULT, false));

            LOGGER.debug("Certificate \"{}\" installed ? {} ",
                    intent.getStringExtra(HONEYWELL_CERT_INSTALLER_INTENT_RESPONSE_CERT_NAME),
                    intent.getBooleanExtra(HONEYWELL_CERT_INSTALLER_INTENT_RESPONSE_CERT_RESULT, false));
        }
    }
}
