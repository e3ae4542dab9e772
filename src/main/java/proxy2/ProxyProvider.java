/*
 * Offers two proxy lookups, each returning absent when no proxy applies.
 */
package proxy2;

import com.google.common.base.Optional;

public interface ProxyProvider {
	public Optional<ProxySettings> getDefaultProxy();

	public Optional<ProxySettings> getAlternateProxy();
}
