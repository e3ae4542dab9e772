/*
 * On the boot-complete bus message, unlocks the keystore storage if the repository reports any
 * certificates, then passes the message on to that storage.
 */
package certificate;

import com.google.inject.Inject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public class CertificateAccessGranter {
    private static final Logger LOG = LoggerFactory.getLogger(CertificateAccessGranter.class);
    private final KeyStoreCertificateStorage certAccess;
    private final CertificateRepository2 certStore;

    @Inject
    public CertificateAccessGranter(final KeyStoreCertificateStorage certAccess,
                                     final CertificateRepository2 certStore) {
        this.certAccess = certAccess;
        this.certStore = certStore;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE"))
    public void onBootCompleted(final Message2 message) {
        List<CertificateMetadata> certificates = certStore.getCertificates();
        // A null or empty list skips forceUnlock, but the message is still forwarded below.
        if (certificates != null && !certificates.isEmpty()) {
            LOG.debug("allowing access to certificates installed by MobiControl");
            certAccess.forceUnlock();
        }
        // Runs after any forced unlock, so the storage sees the boot message with the unlock
        // already applied.
        certAccess.onMessageReceived(message);
    }
}
