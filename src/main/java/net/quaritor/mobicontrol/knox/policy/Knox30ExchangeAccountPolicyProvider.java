/*
 * Supplies ExchangeAccountPolicy to Guice from the Knox SDK device manager, which is injected once
 * at construction. Each get() call wraps the manager's Exchange account policy in a new
 * Knox30ExchangeAccountPolicy.
 */
package net.quaritor.mobicontrol.knox.policy;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.samsung.android.knox.EnterpriseDeviceManager;

/**
 * Provider for Knox30ExchangeAccountPolicy.
 * This class creates instance Knox30ExchangeAccountPolicy.
 */
public final class Knox30ExchangeAccountPolicyProvider implements Provider<ExchangeAccountPolicy> {
    private final EnterpriseDeviceManager enterpriseDeviceManager;

    /**
     * Constructor.
     *
     * @param enterpriseDeviceManager EnterpriseDeviceManager
     */
    @Inject
    public Knox30ExchangeAccountPolicyProvider(final EnterpriseDeviceManager enterpriseDeviceManager) {
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    /**
     * Narrows the return type to the concrete Knox 3.0 class, which still satisfies
     * Provider<ExchangeAccountPolicy>. No instance is cached here.
     */
    @Override
    public Knox30ExchangeAccountPolicy get() {
        return new Knox30ExchangeAccountPolicy(enterpriseDeviceManager.getExchangeAccountPolicy());
    }
}
