/*
 * Guice TypeLiteral for AesGcmKeyFactory, the target of CryptoModule's unqualified KeyFactory2
 * binding.
 */
package app.certificate;

import com.google.inject.TypeLiteral;

public final class CipherFactoryType extends TypeLiteral<AesGcmKeyFactory> {
}
