/*
 * Asks the injected NetworkManager whether the source bytes are trusted for the given signature
 * text, and exposes the answer through the SignatureVerifier interface. Any error from that check
 * is logged and becomes false, so callers only ever see true or false.
 */
package certificate.verification;

import app.crypto.SignatureVerifier;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import security.trust.NetworkManager;

public final class NetworkCertificateValidator implements SignatureVerifier {
    public static final Companion INSTANCE = new Companion();
    private static final Logger LOG;

    static {
        Logger logger = LoggerFactory.getLogger(NetworkCertificateValidator.class);
        LOG = logger;
    }

    private final NetworkManager networkManager;

    @Inject
    public NetworkCertificateValidator(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    @Override
    public boolean verifySignature(
            byte[] sourceBytes, String signatureB64Txt) {
        try {
            return networkManager.isTrusted(sourceBytes, signatureB64Txt);
        } catch (Throwable e) {
            NetworkCertificateValidator.LOG.error("Certificate exception", e);
            return false;
        }
    }


    public static final class Companion {
        private Companion() {
        }
    }
}
