package net.quaritor.mobicontrol.feature.application;

import app.network.policy.NetworkPolicyClient;

import android.content.Context;

import com.google.inject.Inject;

import mobiledata.MobileDataManager;

import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise40DisableBackgroundDataFeature;

import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.BroadcastReceiverRegistrar;
import app.featurecontrol.TimedValueCache;

import app.agent2.ToggleControl;

import app.exceptions2.CertificateFailureException;
import app.exceptions2.PolicyException;

import app.network.policy.NetworkPolicyService;

public class SotiSyveTro111DisableBackgroundDataFeature extends Enterprise40DisableBackgroundDataFeature {
    private static final Logger LOGGER = LoggerFactory.getLogger(SotiSyveTro111DisableBackgroundDataFeature.class);

    private final NetworkPolicyClient sotiNetworkPolicy;
    private final MobileDataManager sotiTelephonyPolicy;

    @Inject
    public SotiSyveTro111DisableBackgroundDataFeature(final Context context, final SettingsStorage settingsStorage,
                                                          final TimedValueCache timedValueCache,
                                                          final NetworkPolicyClient sotiNetworkPolicy,
                                                          final MobileDataManager sotiTelephonyPolicy,
                                                          final NetworkPolicyService networkPolicyService,
                                                          final BroadcastReceiverRegistrar broadcastReceiverRegistrar, final ToggleControl toggleControl) {
        super(context, settingsStorage, timedValueCache, networkPolicyService, broadcastReceiverRegistrar,
                toggleControl);
        this.sotiTelephonyPolicy = sotiTelephonyPolicy;
        this.sotiNetworkPolicy = sotiNetworkPolicy;
    }

    @Override
    protected boolean checkDataUsageLimitEnabled(String currentSubscriberId) {
        boolean isEnabled = false;
        try {
            isEnabled = sotiNetworkPolicy.hasDataLimit(currentSubscriberId);
        } catch (CertificateFailureException e) {
            LOGGER.error("failed to check data usage limit, err=", e);
        }
        return isEnabled;
    }

    @Override
    protected boolean isMobileDataEnabled() {
        boolean isMobileDataEnabled = false;
        try {
            isMobileDataEnabled = sotiTelephonyPolicy.isMobileDataEnabled();
        } catch (PolicyException e) {
            LOGGER.error("failed to get mobile data state, err=", e);
        }
        return isMobileDataEnabled;
    }

    @Override
    protected boolean isRestrictBackgroundEnabled() {
        boolean isEnabled = false;
        try {
            isEnabled = sotiNetworkPolicy.isBackgroundRestricted();
        } catch (CertificateFailureException e) {
            LOGGER.error("failed to get restrict background state, err=", e);
        }
        return isEnabled;
    }

    @Override
    protected void setRestrictBackgroundState(boolean enabled) {
        try {
            sotiNetworkPolicy.setBackgroundRestricted(enabled);
        } catch (CertificateFailureException e) {
            LOGGER.error("failed to set restrict background state, err=", e);
        }
    }
}
