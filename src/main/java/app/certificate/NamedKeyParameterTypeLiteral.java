/*
 * Guice type for AesGcmKeyFactory, the target of the AndroidKeyStore-named KeyFactory2 binding.
 */
package app.certificate;

import com.google.inject.TypeLiteral;

public final class NamedKeyParameterTypeLiteral extends TypeLiteral<AesGcmKeyFactory> {
}
