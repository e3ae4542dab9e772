/*
 * Guice provider for the EmailPolicy binding that wraps the EnterpriseDeviceManager's email policy
 * in a Knox20EmailPolicy.
 */
package app.email;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.samsung.android.knox.EnterpriseDeviceManager;

import net.quaritor.mobicontrol.knox.policy.EmailPolicy;
import net.quaritor.mobicontrol.knox.policy.Knox20EmailPolicy;

public final class Knox20EmailPolicyProvider implements Provider<EmailPolicy> {
	private final EnterpriseDeviceManager enterpriseManager;

	@Inject
	public Knox20EmailPolicyProvider(EnterpriseDeviceManager enterpriseDeviceManager) {
		this.enterpriseManager = enterpriseDeviceManager;
	}

	@Override
	public Knox20EmailPolicy get() {
		// Makes a new wrapper and asks the device manager again on every get call.
		return new Knox20EmailPolicy(enterpriseManager.getEmailPolicy());
	}
}
