/*
 * Implements KeyCipher with an AES-256 Android keystore key used as AES/GCM/NoPadding. Every
 * instance reads and writes the same keystore entry, KEY_ALIAS, and creates it on first use. The
 * instance's own alias only names the slot in AesKeyParameterStorage that holds the tag length and
 * IV of its encryption. createEncryptCipher must run for an alias before createDecryptCipher,
 * because decryption rebuilds its GCMParameterSpec from that stored value and fails with
 * SettingsException2 when none exists.
 */
package app.certificate;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import app.settings.SettingsException2;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyStore;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import net.quaritor.mobicontrol.preconditions.Preconditions;

public class AndroidKeyStoreAesKey extends KeyCipher {
    protected static final String KEY_ALIAS = "GenericAesGcmKey";
    private static final String PROVIDER = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final char PARAMETER_SEPARATOR = ',';
    protected static final int KEY_SIZE = 256;
    
    public static final Companion Companion2 = new Companion(null);
    private final AesKeyParameterStorage parameterStorage;

    /**
     * Kotlin's default lazy, so the keystore is opened once, on the first getKeyStore call rather
     * than at construction, under synchronized initialization.
     */
    private final Lazy keyStore;
    /**
     * Key into the parameter storage only; the keystore entry used is always KEY_ALIAS.
     */
    private final String alias;

    public AndroidKeyStoreAesKey(String alias, AesKeyParameterStorage aesKeyParameterStorage) {
        super();
        Intrinsics.checkNotNullParameter(alias, "alias");
        Intrinsics.checkNotNullParameter(aesKeyParameterStorage, "aesKeyParameterStorage");
        this.alias = alias;
        this.parameterStorage = aesKeyParameterStorage;
        this.keyStore = LazyKt.lazy(() -> AndroidKeyStoreAesKey.loadKeyStore());
    }

    private static final KeyStore loadKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // A KeyStore must be loaded before use; the Android keystore takes no stream, hence
            // null.
            keyStore.load(null);
            return keyStore;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    protected AlgorithmParameterSpec createParameterSpec(int cryptMode) throws SettingsException2 {
        // No spec is passed, so the cipher picks a fresh IV, which createEncryptCipher then stores.
        if (cryptMode == Cipher.ENCRYPT_MODE) {
            return null;
        }
        // Decryption needs the parameters saved by an earlier encryption for this alias; when
        // there are none, createDecryptCipher returns null.
        String spec = this.parameterStorage.load(alias);
        if (spec == null) {
            throw new SettingsException2();
        }
        // Stored as "<tag length>,<Base64 IV>"
        List parts = StringsKt.split(spec, new char[]{PARAMETER_SEPARATOR}, false, 0);
        // Base64 output contains no commas, so the separator splits cleanly, e.g. "128,<iv>" gives
        // a 128-bit tag length and the decoded IV; a value without a separator makes parts.get(1)
        // throw.
        byte[] iv = Base64.decode((String) parts.get(1), Base64.DEFAULT);
        return new GCMParameterSpec(
            Integer.parseInt((String) parts.get(0)), 
            iv
        );
    }

    @Override
    protected SecretKey getSecretKey() {
        try {
            KeyStore keyStore = this.getKeyStore();
            Key key = keyStore.getKey(KEY_ALIAS, this.getKeyPassword());
            // An existing secret key is reused, a missing entry is generated, and an entry of any
            // other type is deleted and generated again under KEY_ALIAS.
            if (key instanceof SecretKey) {
                return (SecretKey) key;
            }
            if (key == null) {
                return generateKey2();
            }
            Preconditions.fail("Retrieved key was not an AES key! This should never happen! Will recreate it...");
            keyStore.deleteEntry(KEY_ALIAS);
            return generateKey2();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    protected String getTransformation() {
        return TRANSFORMATION;
    }

    @Override
    protected void saveParameters(byte[] iv, AlgorithmParameters parameters) {
        try {
            Intrinsics.checkNotNullParameter(iv, "iv");
            Intrinsics.checkNotNullParameter(parameters, "parameters");
            GCMParameterSpec spec = parameters.getParameterSpec(GCMParameterSpec.class);
            String encodedIv = Base64.encodeToString(iv, Base64.DEFAULT);
            // getTLen is in bits; the result is written in the "<tag length>,<Base64 IV>" form
            // that createParameterSpec splits, and Base64.decode there ignores the line break
            // DEFAULT appends.
            this.parameterStorage.save(alias, spec.getTLen() + "," + encodedIv);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Generating through the AndroidKeyStore provider stores the key under KEY_ALIAS, so later
     * getSecretKey calls find it. Randomized encryption stays at its default of required, so the
     * keystore rejects a caller-chosen IV for encryption, which is why encryption passes no spec.
     */
    protected SecretKey generateKey2() {
        try {
            // Block mode, padding and size must agree with TRANSFORMATION, because the keystore
            // restricts the key to them.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes("GCM")
                    .setEncryptionPaddings("NoPadding")
                    .setKeySize(KEY_SIZE)
                    .build();
            Intrinsics.checkNotNullExpressionValue(spec, "build(...)");
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", PROVIDER);
            keyGenerator.init(spec);
            SecretKey secretKey = keyGenerator.generateKey();
            Intrinsics.checkNotNullExpressionValue(secretKey, "generateKey(...)");
            return secretKey;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Forces the lazy load on the first call and returns that same KeyStore afterwards.
     */
    protected KeyStore getKeyStore() {
        Object value = this.keyStore.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "getValue(...)");
        return (KeyStore) value;
    }

    /**
     * Password argument for KeyStore.getKey; protected so a subclass can supply one, null here.
     */
    protected char[] getKeyPassword() {
        return null;
    }

    // Throws the given exception unchanged, checked or not.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        private Companion() {
        }
    }
}
