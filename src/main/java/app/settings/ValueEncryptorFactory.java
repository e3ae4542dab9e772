/*
 * Hands out a new ValueEncryptor for each requested key alias. It passes along the shared default
 * key factory, the factory bound under the name AndroidKeyStore, and the path provider.
 * SecureSettingsStorage calls it once per encrypted row, using the setting name as the alias.
 */
package app.settings;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.certificate.KeyFactory2;
import app.storage2.PathProvider;

import org.jetbrains.annotations.NotNull;

public class ValueEncryptorFactory {

    private final KeyFactory2 defaultKeyProvider;
    private final KeyFactory2 androidKeyStoreProvider;
    private final PathProvider context;

    @Inject
    public ValueEncryptorFactory(KeyFactory2 defaultKeyProvider, @Named("AndroidKeyStore") KeyFactory2 androidKeyStoreProvider, PathProvider context) {
        this.defaultKeyProvider = defaultKeyProvider;
        this.androidKeyStoreProvider = androidKeyStoreProvider;
        this.context = context;
    }

    public ValueCipher create(@NotNull String keyAlias) {
        return new ValueEncryptor(keyAlias, defaultKeyProvider, androidKeyStoreProvider, context);
    }
}
