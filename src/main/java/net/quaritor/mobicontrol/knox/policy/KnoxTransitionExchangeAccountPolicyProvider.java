/*
 * Supplies ExchangeAccountPolicy to Guice from the android.app.enterprise device manager. It
 * differs from the Knox 3.0 provider only in the manager's package and in building a
 * Knox10ExchangeAccountPolicy wrapper.
 */
package net.quaritor.mobicontrol.knox.policy;

import android.app.enterprise.EnterpriseDeviceManager;

import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Provider for ExchangeAccountPolicy.
 * This class creates instance of Knox10ExchangeAccountPolicy.
 */
public final class KnoxTransitionExchangeAccountPolicyProvider implements Provider<ExchangeAccountPolicy> {
    private final EnterpriseDeviceManager enterpriseDeviceManager;

    /**
     * Constructor.
     *
     * @param enterpriseDeviceManager EnterpriseDeviceManager
     */
    @Inject
    public KnoxTransitionExchangeAccountPolicyProvider(final EnterpriseDeviceManager enterpriseDeviceManager) {
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    /**
     * Builds a fresh wrapper on each call, so any sharing of instances depends on how the binding
     * is scoped.
     */
    @Override
    public Knox10ExchangeAccountPolicy get() {
        return new Knox10ExchangeAccountPolicy(enterpriseDeviceManager.getExchangeAccountPolicy());
    }
}
