/*
 * A KnoxCertificateStore whose storage status is fixed at 1, so the status no longer depends on
 * device state. The log line gives the reason: from Android 10 onward no screen lock is needed to
 * install a certificate.
 */
package certificate;

import com.samsung.android.knox.keystore.CertificateProvisioning;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class Android10CertificateInstaller extends KnoxCertificateStore {
    private static final Logger LOGGER = LoggerFactory.getLogger(Android10CertificateInstaller.class);

    @Inject
    public Android10CertificateInstaller(CertificateProvisioning provisioning,
                                         AnyConnectLauncher anyConnectLauncher) {
        super(provisioning, anyConnectLauncher);
    }

    @Override
    public int getStorageStatus() {
        LOGGER.debug("Android 10 onwards, screen lock is not required for cert installation");
        // Returns 1 on every call, regardless of keystore or lock state.
        return 1;
    }
}
