/*
 * Injected factory that implements KeyFactory2. For each requested alias it builds a new
 * KeyStoreAesKeyProvider, handing it the storage, path provider and password provider that it
 * received from Guice.
 */
package app.certificate;

import com.google.inject.Inject;
import com.google.inject.Provider;

import app.storage2.PathProvider;

import net.quaritor.ssl.KeyStorePasswordProvider;

public final class KeyStoreKeyProviderFactory implements KeyFactory2 {

    private final AesKeyParameterStorage aesKeyParameterStorage;
    private final PathProvider environment;
    private final Provider<KeyStorePasswordProvider> keyStorePasswordProvider;

    @Inject
    public KeyStoreKeyProviderFactory(AesKeyParameterStorage aesKeyParameterStorage, PathProvider environment, Provider<KeyStorePasswordProvider> keyStorePasswordProvider) {
        this.aesKeyParameterStorage = aesKeyParameterStorage;
        this.environment = environment;
        this.keyStorePasswordProvider = keyStorePasswordProvider;
    }

    /**
     * Every call returns a separate instance, and each instance loads settings.bks on its own at
     * first use.
     */
    @Override
    public KeyCipher create(String alias) {
        return new KeyStoreAesKeyProvider(alias, this.aesKeyParameterStorage, this.environment, this.keyStorePasswordProvider);
    }
}
