/*
 * Guice TypeLiteral for KeyFactory2, the key of CryptoModule's unqualified binding.
 */
package app.certificate;

import com.google.inject.TypeLiteral;

public final class KeyFactoryType extends TypeLiteral<KeyFactory2> {
}
