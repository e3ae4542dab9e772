/*
 * Guice TypeLiteral for AesGcmKeyFactory, which CryptoModule binds in singleton scope.
 */
package app.certificate;

import com.google.inject.TypeLiteral;

public final class SingletonCipherFactoryType extends TypeLiteral<AesGcmKeyFactory> {
}
