/*
 * Guice TypeLiteral for AesGcmKeyFactory, the target of CryptoModule's named KeyFactory2 binding.
 */
package app.certificate;

import com.google.inject.TypeLiteral;

public final class NamedCipherFactoryType extends TypeLiteral<AesGcmKeyFactory> {
}
