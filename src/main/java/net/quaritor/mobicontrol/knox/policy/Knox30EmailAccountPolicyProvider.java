/*
 * Guice provider that builds an EmailAccountPolicy by wrapping the email account policy from the
 * injected Knox EnterpriseDeviceManager in Knox30EmailAccountPolicy.
 */
package net.quaritor.mobicontrol.knox.policy;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.samsung.android.knox.EnterpriseDeviceManager;

public final class Knox30EmailAccountPolicyProvider implements Provider<EmailAccountPolicy> {

    private final EnterpriseDeviceManager enterpriseDeviceManager;

    @Inject
    public Knox30EmailAccountPolicyProvider(final EnterpriseDeviceManager enterpriseDeviceManager) {
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    @Override
    public Knox30EmailAccountPolicy get() {
        // A new wrapper is created on every get() call, so each request receives its own adapter.
        return new Knox30EmailAccountPolicy(enterpriseDeviceManager.getEmailAccountPolicy());
    }
}
