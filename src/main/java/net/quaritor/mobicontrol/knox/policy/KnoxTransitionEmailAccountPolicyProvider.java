/*
 * Supplies EmailAccountPolicy to Guice using the android.app.enterprise device manager. Each get()
 * wraps the manager's email account policy in a new Knox10EmailAccountPolicy.
 */
package net.quaritor.mobicontrol.knox.policy;

import android.app.enterprise.EnterpriseDeviceManager;

import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Provider EmailAccountPolicy.
 * This class creates instance Knox10EmailAccountPolicy.
 */
public final class KnoxTransitionEmailAccountPolicyProvider implements Provider<EmailAccountPolicy> {
    /**
     * Held for the provider's lifetime, so get() asks it for the email policy on every call rather
     * than once in the constructor.
     */
    private final EnterpriseDeviceManager enterpriseDeviceManager;

    /**
     * Constructor.
     *
     * @param enterpriseDeviceManager EnterpriseDeviceManager
     */
    @Inject
    public KnoxTransitionEmailAccountPolicyProvider(final EnterpriseDeviceManager enterpriseDeviceManager) {
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    @Override
    public Knox10EmailAccountPolicy get() {
        return new Knox10EmailAccountPolicy(enterpriseDeviceManager.getEmailAccountPolicy());
    }
}
