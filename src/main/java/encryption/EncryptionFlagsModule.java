/*
 * Creates one EncryptionFlags instance and binds it through a provider that always returns that
 * same object, then lets the subclass fill it in configureFlags. Every injection therefore sees
 * the flags added during configuration.
 */
package encryption;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;

public abstract class EncryptionFlagsModule extends AbstractModule {

	@Override
	protected void configure() {
		final EncryptionFlags flags = new EncryptionFlags();
		bind(EncryptionFlags.class).toProvider(new Provider<EncryptionFlags>() {
			@Override
			public EncryptionFlags get() {
				return flags;
			}
		});

		configureFlags(flags);
	}

	protected abstract void configureFlags(EncryptionFlags flags);
}
