/*
 * SdCardEncryptionApi over the Knox DeviceSecurityPolicy. isSupported always reports true,
 * isEncrypted reads the external storage state, and setEncrypted calls the policy only when the
 * requested state differs from the current one.
 */
package encryption;

import com.google.inject.Inject;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy;

import app.util2.Preconditions2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KnoxExternalStorageEncryption implements SdCardEncryptionApi {
	private static final Logger LOG = LoggerFactory.getLogger(KnoxExternalStorageEncryption.class);

	private final DeviceSecurityPolicy securityPolicy;

	@Inject
	public KnoxExternalStorageEncryption(
			final EnterpriseDeviceManager edm,
			final DeviceSecurityPolicy securityPolicy) {
		// The manager is only checked for null and is not kept, so a null value makes construction
		// fail.
		Preconditions2.checkNotNullWithMessage(edm, "edm parameter can't be null.");
		this.securityPolicy = securityPolicy;
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public boolean isEncrypted() {
		LOG.debug("was called");
		boolean result;

		try {
			result = securityPolicy.isExternalStorageEncrypted();
		} catch (SecurityException e) {
			LOG.warn("Security restriction, cannot get status", e);
			result = false;
		}

		LOG.debug("result {}", result);
		return result;
	}

	@Override
	public void setEncrypted(boolean encrypt) {
		if (isEncrypted() != encrypt) {
			securityPolicy.setExternalStorageEncryption(encrypt);
		}
	}
}
