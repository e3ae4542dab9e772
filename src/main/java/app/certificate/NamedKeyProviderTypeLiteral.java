/*
 * Guice type key for KeyFactory2, bound under the name AndroidKeyStore in EncryptionModule.
 */
package app.certificate;

import com.google.inject.TypeLiteral;

public final class NamedKeyProviderTypeLiteral extends TypeLiteral<KeyFactory2> {
}
