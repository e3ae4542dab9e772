/*
 * Judges the keystore usable when an RSA sign-and-verify key pair with SHA-256 and SHA-512 digests
 * can be generated in AndroidKeyStore under a fixed alias, and tries this again on every call. Any
 * exception is logged and yields UNKNOWN, so this provider never reports either REQUIRE_ state.
 */
package app.keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyPairGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default KeyStore state provider, that generate test key to check KeyStore state.
 */
public final class TestKeyStatusProvider implements KeyStoreStatusProvider {

	/**
	 * Logger for the class
	 */
	private static final Logger LOG = LoggerFactory.getLogger(TestKeyStatusProvider.class);

	private static final String TEST_KEY_ALIAS = "TestKeyAlias";
	private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

	@Override
	public KeyStoreState getState() {
		try {
			final KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);
			kpg.initialize(new KeyGenParameterSpec.Builder(TEST_KEY_ALIAS,
					KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
					.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
					.setUnlockedDeviceRequired(true).build());

			kpg.generateKeyPair();
			return KeyStoreState.USABLE;
		} catch (Exception e) {
			LOG.error("KeystoreState unknown, failed to generate Test Key!", e);
		}
		return KeyStoreState.UNKNOWN;
	}
}
