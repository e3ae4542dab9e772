/*
 * Guice-injected KeyFactory2 that turns each alias into a new AndroidKeyStoreAesKey. Every key it
 * makes shares the one injected AesKeyParameterStorage, which holds each alias's GCM parameters.
 */
package app.certificate;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

public final class AesGcmKeyFactory implements KeyFactory2 {
    private final AesKeyParameterStorage parameterStorage;

    @Inject
    public AesGcmKeyFactory(AesKeyParameterStorage aesKeyParameterStorage) {
        Intrinsics.checkNotNullParameter(aesKeyParameterStorage, "aesKeyParameterStorage");
        this.parameterStorage = aesKeyParameterStorage;
    }

    @Override
    public KeyCipher create(String alias) {
        Intrinsics.checkNotNullParameter(alias, "alias");
        return new AndroidKeyStoreAesKey(alias, this.parameterStorage);
    }
}
