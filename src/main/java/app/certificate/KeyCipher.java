/*
 * Base for ciphers whose key, transformation and parameters come from subclasses through
 * getSecretKey, getTransformation, createParameterSpec and saveParameters. Both public entry
 * points go through createCipher, which builds and initializes a Cipher in the requested mode.
 * createEncryptCipher hands the IV and parameters the cipher ended up with to the subclass to
 * persist. createDecryptCipher relies on the subclass to rebuild them and returns null when it
 * reports SettingsException2 for missing material.
 */
package app.certificate;

import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import app.settings.SettingsException2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class KeyCipher {

    private static final Logger LOG = LoggerFactory.getLogger(KeyCipher.class);
    public static final Companion Companion = new Companion(null);

    /**
     * A null spec lets init choose its own parameters.
     * Checked exceptions, including SettingsException2, pass through unwrapped.
     */
    private final Cipher createCipher(int mode) throws SettingsException2 {
        try {
            Cipher cipher = Cipher.getInstance(getTransformation());
            SecretKey payloadKey = getSecretKey();
            AlgorithmParameterSpec paramSpec = createParameterSpec(mode);
            if (paramSpec != null) {
                cipher.init(mode, payloadKey, paramSpec);
            } else {
                cipher.init(mode, payloadKey);
            }
            Intrinsics.checkNotNull(cipher);
            return cipher;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    protected abstract AlgorithmParameterSpec createParameterSpec(int cryptMode) throws SettingsException2;

    protected abstract SecretKey getSecretKey();

    public static final class Companion {
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Caps the key length at the JCE policy limit for the transformation, e.g. an unlimited
         * policy reports Integer.MAX_VALUE, so consideredLimit 256 gives 256. For an unknown
         * transformation the error is logged and consideredLimit is returned unchanged.
         */
        protected final int getMaxAllowedKeyLength(String transformation, int consideredLimit) {
            Intrinsics.checkNotNullParameter(transformation, "transformation");
            try {
                return Math.min(Cipher.getMaxAllowedKeyLength(transformation), consideredLimit);
            } catch (NoSuchAlgorithmException e) {
                KeyCipher.LOG.error("", e);
                return consideredLimit;
            }
        }
    }

    protected abstract String getTransformation();

    protected static final int getMaxKeyLength(String transformation, int consideredLimit) {
        return Companion.getMaxAllowedKeyLength(transformation, consideredLimit);
    }

    public Cipher createEncryptCipher() {
        try {
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
            // Read after init: with no spec the provider chose the IV and parameters, which exist
            // only on this Cipher, so they must be saved before returning or later decryption
            // cannot rebuild them.
            byte[] iv = cipher.getIV();
            Intrinsics.checkNotNullExpressionValue(iv, "getIV(...)");
            AlgorithmParameters parameters = cipher.getParameters();
            Intrinsics.checkNotNullExpressionValue(parameters, "getParameters(...)");
            saveParameters(iv, parameters);
            return cipher;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final Cipher createDecryptCipher() {
        try {
            return createCipher(Cipher.DECRYPT_MODE);
        } catch (SettingsException2 e) {
            LOG.warn("Could not find key material");
            return null;
        }
    }

    protected abstract void saveParameters(byte[] iv, AlgorithmParameters parameters);

    // Throws the given exception unchanged, checked or not.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
