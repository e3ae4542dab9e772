/*
 * Guice type key for AesGcmKeyFactory, scoped as a singleton in EncryptionModule.
 */
package app.certificate;

import com.google.inject.TypeLiteral;

public final class KeyParameterTypeLiteral extends TypeLiteral<AesGcmKeyFactory> {
}
