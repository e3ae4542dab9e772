/*
 * Knox certificate store, kept as one shared injected instance, that passes its provisioning and
 * launcher dependencies to its parent. It changes only the storage status: the status is a fixed
 * 1, with a debug note that screen lock isn't needed from Android 10 on.
 */
package certificate;

import com.samsung.android.knox.keystore.CertificateProvisioning;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class Android10CertificateInstaller2 extends KnoxCertificateStore {
    private static final Logger LOG26 = LoggerFactory.getLogger(Android10CertificateInstaller2.class);

    @Inject
    public Android10CertificateInstaller2(CertificateProvisioning certProvisioning, AnyConnectLauncher anyConnectLauncher) {
        super(certProvisioning, anyConnectLauncher);
    }

    @Override
    public int getStorageStatus() {
        LOG26.debug("Android 10 onwards, screen lock is not required for cert installation");
        return 1;
    }
}
