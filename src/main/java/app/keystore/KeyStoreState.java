package app.keystore;

/**
 * Represents possible keystore states.
 */
public enum KeyStoreState {

	/**
	 * Keystore state is unknown.
	 */
	UNKNOWN,

	/**
	 * Device password should be set for keystore to function properly.
	 */
	REQUIRE_DEVICE_PASSWORD,

	/**
	 * Keystore password should be entered for credentials to function properly.
	 */
	REQUIRE_STORAGE_PASSWORD,

	/**
	 * Keystore is usable and everything should work correctly.
	 */
	USABLE
}
