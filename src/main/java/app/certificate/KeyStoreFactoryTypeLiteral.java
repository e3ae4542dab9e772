/*
 * Guice type key for KeyStoreKeyProviderFactory, scoped as a singleton in EncryptionModule.
 */
package app.certificate;

import com.google.inject.TypeLiteral;

public final class KeyStoreFactoryTypeLiteral extends TypeLiteral<KeyStoreKeyProviderFactory> {
}
