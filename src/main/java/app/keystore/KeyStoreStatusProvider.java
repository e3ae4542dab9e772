package app.keystore;

/**
 * Retrieves KeyStore status from underlying system.
 */
public interface KeyStoreStatusProvider {

	/**
	 * Retrieves the underlying keystore state.
	 *
	 * @return the current keystore state.
	 */
	KeyStoreState getState();
}
