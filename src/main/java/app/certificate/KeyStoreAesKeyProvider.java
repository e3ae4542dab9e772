/*
 * Keeps one 256-bit AES secret key in a keystore file named settings.bks in the data directory,
 * under the entry GenericAesGcmKey and protected by the password that getKeyPassword builds. The
 * keystore is read lazily on the first getKeyStore call. getSecretKey then returns the stored key;
 * when it is missing or is not a secret key, generateKey2 creates one, puts it in the keystore and
 * writes the whole keystore back to the file. Checked exceptions from these steps leave unwrapped
 * through sneakyThrow.
 */
package app.certificate;

import com.google.inject.Provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import kotlin.io.CloseableKt;
import app.storage2.PathProvider;

import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.ssl.KeyStorePasswordProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class KeyStoreAesKeyProvider extends AndroidKeyStoreAesKey {

    public static final KeyStoreProviderCompanion Companion = new KeyStoreProviderCompanion();

    private final PathProvider environment;
    private final Provider<KeyStorePasswordProvider> keyStorePasswordProvider;
    /**
     * Holds the keystore from loadKeyStore; Kotlin's default lazy runs the loader once under a
     * lock, and a loader that throws is run again on the next access.
     */
    private final Lazy lazyKeyStore;
    private static final Logger LOG24 = LoggerFactory.getLogger(KeyStoreAesKeyProvider.class);

    private static final int[] KEY_CODES = {};

    public KeyStoreAesKeyProvider(String alias, AesKeyParameterStorage aesKeyParameterStorage, PathProvider environment, Provider<KeyStorePasswordProvider> keyStorePasswordProvider) {
        super(alias, aesKeyParameterStorage);
        this.environment = environment;
        this.keyStorePasswordProvider = keyStorePasswordProvider;
        this.lazyKeyStore = LazyKt.lazy(() -> loadKeyStore(this));
    }

    /**
     * Returns a keystore of the platform default type, loaded from the file when it exists and can
     * be read, and otherwise empty.
     */
    private static final KeyStore loadKeyStore(KeyStoreAesKeyProvider provider) {
        try {
            File file = new File(provider.environment.getDataDirectory(), "settings.bks");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A missing file is normal on first use: an empty keystore is made in memory and is
            // written only once a key is generated.
            if (file.exists()) {
                try {
                    FileInputStream inputStream = new FileInputStream(file);
                    Throwable failure = null;
                    try {
                        keyStore.load(inputStream, provider.getKeyPassword());
                    } catch (Throwable e) {
                        failure = e;
                        throw e;
                    } finally {
                        // closeFinally closes the stream and, if loading failed, adds any close
                        // failure to that error as suppressed instead of replacing it.
                        CloseableKt.closeFinally(inputStream, failure);
                    }
                } catch (Exception e) {
                    // an unreadable keystore file is discarded and replaced by an empty keystore
                    boolean deleted = file.delete();
                    LOG24.warn("Could not open keystore. Deletion succeeded={}", Boolean.valueOf(deleted));
                    keyStore.load(null, null);
                }
            } else {
                keyStore.load(null, null);
            }
            return keyStore;
        } catch (Throwable e) {
            // Failures of the empty load, and Errors that the inner catch does not take, leave
            // unchecked through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    /**
     * Opening the output stream truncates settings.bks before store writes it, so a store that
     * fails leaves an incomplete file, which loadKeyStore later deletes.
     */
    private final void saveKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        File file = new File(this.environment.getDataDirectory(), "settings.bks");
        FileOutputStream outputStream = new FileOutputStream(file);
        Throwable failure = null;
        try {
            KeyStore keyStore = this.getKeyStore();
            keyStore.store(outputStream, getKeyPassword());
        } catch (Throwable e) {
            failure = e;
            throw e;
        } finally {
            CloseableKt.closeFinally(outputStream, failure);
        }
    }

    @Override
    protected SecretKey getSecretKey() {
        try {
            Key key = getKeyStore().getKey("GenericAesGcmKey", getKeyPassword());
            SecretKey secretKey;
            // Three cases: a secret key is returned as is, a missing entry triggers generation,
            // and an entry of another kind is reported, deleted and replaced.
            if ((key instanceof SecretKey)) {
                return (SecretKey) key;
            }

            if (key == null) {
                secretKey = generateKey2();
            } else {
                Preconditions.fail("Retrieved key was not an AES key! This should never happen! Will recreate it...");
                getKeyStore().deleteEntry("GenericAesGcmKey");
                secretKey = this.generateKey2();
            }
            return secretKey;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    protected SecretKey generateKey2() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256);
            SecretKey secretKey = keyGenerator.generateKey();
            // A secret key entry takes no certificate chain, hence null. The keystore is saved
            // right after, so the key survives a restart instead of living only in memory.
            getKeyStore().setKeyEntry("GenericAesGcmKey", secretKey, getKeyPassword(), null);
            saveKeyStore();
            return secretKey;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    protected KeyStore getKeyStore() {

        Object obj = this.lazyKeyStore.getValue();
        return (KeyStore) obj;
    }

    @Override
    protected char[] getKeyPassword() {
        // Builds a fresh array on each call and reduces each code modulo 65536 before the cast;
        // for example, 65601 becomes 65, which is 'A'.
        int[] codes = KEY_CODES;

        Collection<Character> chars = new ArrayList<>(codes.length);
        for (int code : codes) {
            char c = (char) (code % 65536);
            chars.add(c);
        }

        return CollectionsKt.toCharArray(chars);
    }

    /**
     * Rethrows any throwable, including checked exceptions, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Empty holder exposed through the static Companion field; its private constructor allows only
     * that one instance.
     */
    public static final class KeyStoreProviderCompanion {

        private KeyStoreProviderCompanion() {
        }
    }

}
