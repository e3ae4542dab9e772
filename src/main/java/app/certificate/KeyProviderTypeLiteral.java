/*
 * Guice type key for KeyFactory2, bound to KeyStoreKeyProviderFactory in EncryptionModule.
 */
package app.certificate;

import com.google.inject.TypeLiteral;

public final class KeyProviderTypeLiteral extends TypeLiteral<KeyFactory2> {
}
