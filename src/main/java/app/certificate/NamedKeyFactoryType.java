/*
 * Guice TypeLiteral for KeyFactory2, used by CryptoModule for the @Named("AndroidKeyStore")
 * binding.
 */
package app.certificate;

import com.google.inject.TypeLiteral;

public final class NamedKeyFactoryType extends TypeLiteral<KeyFactory2> {
}
