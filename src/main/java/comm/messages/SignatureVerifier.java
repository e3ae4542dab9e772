package comm.messages;

import kotlin.io.encoding.Base64;
import kotlin.jvm.functions.Function0;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SignatureVerifier {
    public static final Companion COMPANION = new Companion();

    private static final Logger LOG = LoggerFactory.getLogger(SignatureVerifier.class);

    public static final SignatureVerifier DEFAULT = new SignatureVerifier(() -> null);

    private final Function0<String> signKeyProvider;

    private String pubKey;
    private Signature signature;

    public SignatureVerifier(final Function0<String> signKeyProvider) {
        this.signKeyProvider = signKeyProvider;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public final Function0<String> getSignKeyProvider() {
        return signKeyProvider;
    }

    public final synchronized boolean verify(final byte[] data, final byte[] signature) throws SignatureVerificationException {
        final String signKey = signKeyProvider.invoke();
        // A changed key invalidates the cached Signature
        if (!Objects.equals(pubKey, signKey)) {
            this.signature = null;
            pubKey = signKey;
        }
        if (pubKey == null || pubKey.length() == 0) {
            LOG.error("Pub key is [{}], skipping signature verification", pubKey);
            return true;
        }
        try {
            if (this.signature == null) {
                final byte[] decodedKey = Base64.Default.decode(pubKey, 0, pubKey.length());
                final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
                final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                final PublicKey publicKey = keyFactory.generatePublic(keySpec);

                this.signature = Signature.getInstance("SHA256withRSA");
                if (this.signature != null) {
                    this.signature.initVerify(publicKey);
                }
            }
            if (this.signature != null) {
                this.signature.update(data);
            }
            return this.signature != null && this.signature.verify(signature);
        } catch (final Throwable t) {
            this.signature = null;
            LOG.error("Failed to verify signature", t);
            throw new SignatureVerificationException(t);
        }
    }
}
