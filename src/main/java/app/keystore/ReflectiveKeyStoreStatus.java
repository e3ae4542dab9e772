/*
 * Reads the platform keystore state by reflection on android.security.KeyStore. getState first
 * calls the test method and maps its integer codes 1, 2 and 3 to USABLE, REQUIRE_STORAGE_PASSWORD
 * and REQUIRE_DEVICE_PASSWORD. Only when that method doesn't exist does it fall back to the state
 * method and map the name it returns. Caught failures are logged and reported as UNKNOWN.
 */
package app.keystore;

import android.security.KeyStore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReflectiveKeyStoreStatus implements KeyStoreStatusProvider {

	private static final int RESULT_USABLE = 1;
	private static final int RESULT_STORAGE_REQUIRED = 2;
	private static final int RESULT_DEVICE_REQUIRED = 3;
	private static final Logger LOG = LoggerFactory.getLogger(ReflectiveKeyStoreStatus.class);

	private static KeyStoreState readStateName() throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
		// The toString of the returned value is compared, so a constant or string named UNLOCKED,
		// LOCKED or UNINITIALIZED matches; any other name gives UNKNOWN.
		final String stateCode = invokeKeyStore("state").toString();
		if ("UNLOCKED".equals(stateCode)) {
			return KeyStoreState.USABLE;
		} else if ("LOCKED".equals(stateCode)) {
			return KeyStoreState.REQUIRE_STORAGE_PASSWORD;
		} else if ("UNINITIALIZED".equals(stateCode)) {
			return KeyStoreState.REQUIRE_DEVICE_PASSWORD;
		} else {
			return KeyStoreState.UNKNOWN;
		}
	}

	private static KeyStoreState readTestCode() throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
		KeyStoreState result = KeyStoreState.UNKNOWN;
		// The cast unboxes an Integer. A result of another type throws ClassCastException, which
		// getState logs as a RuntimeException.
		final int stateCode = (int) invokeKeyStore("test");
		switch (stateCode) {
			case RESULT_STORAGE_REQUIRED:
				result = KeyStoreState.REQUIRE_STORAGE_PASSWORD;
				break;
			case RESULT_USABLE:
				result = KeyStoreState.USABLE;
				break;
			case RESULT_DEVICE_REQUIRED:
				result = KeyStoreState.REQUIRE_DEVICE_PASSWORD;
				break;
			default:
				break;
		}
		return result;
	}

	private static Object invokeKeyStore(final String methodName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Method stateMethod = KeyStore.getInstance().getClass().getMethod(methodName);
		stateMethod.setAccessible(true);
		return stateMethod.invoke(KeyStore.getInstance());
	}

	@Override
	public KeyStoreState getState() {
		KeyStoreState result = KeyStoreState.UNKNOWN;
		try {
			return readTestCode();
		} catch (final InvocationTargetException e) {
			LOG.error("[test]", e);
		} catch (final NoSuchMethodException e) {
			// Only a missing test method triggers this fallback; an InvocationTargetException from
			// an existing test method ends in UNKNOWN.
			try {
				result = readStateName();
			} catch (Exception ee) {
				LOG.error("[state]", ee);
			}
		} catch (final IllegalAccessException e) {
			LOG.error("Illegal access", e);
		} catch (final RuntimeException e) {
			LOG.error("Runtime", e);
		} catch (final Throwable throwable) {
			LOG.error("Throwable", throwable);
		}
		return result;
	}
}
