/*
 * Guice type for KeyStoreKeyProviderFactory, the target of the unnamed KeyFactory2 binding.
 */
package app.certificate;

import com.google.inject.TypeLiteral;

public final class KeyStoreFactoryBindingLiteral extends TypeLiteral<KeyStoreKeyProviderFactory> {
}
