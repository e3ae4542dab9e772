package net.quaritor.mobicontrol.esim;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import app.esim.ESimCommand;
import app.esim.ESimProfileListener;
import app.esim.EmbeddedSubscription;
import app.esim.EmbeddedSubscriptionsManager;
import app.esim.EsimStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets each platform callback result with the embedded subscriptions from before it: a
 * successful download's new subscription (one not there before) is stored under its activation
 * code, which the later enable, remove and stale checks look up.
 */
public class ESimCallbackResultProcessor implements ESimProfileListener {
    private static final Logger LOG = LoggerFactory.getLogger(ESimCallbackResultProcessor.class);
    private final EmbeddedSubscriptionsManager subscriptionsManager;
    private final EsimStorage eSimStorage;

    @Inject
    public ESimCallbackResultProcessor(EmbeddedSubscriptionsManager subscriptionsManager, EsimStorage eSimStorage) {
        this.subscriptionsManager = subscriptionsManager;
        this.eSimStorage = eSimStorage;
    }

    @Override
    public void onProfilesChanged(ESimOperationResult result, Set<EmbeddedSubscription> currentProfileList) {
        String activationCode = result.getActivationCodeValue();
        if (result.getEsimCommand() != ESimCommand.ADD_ESIM || !(result.getResult() instanceof SubscriptionResult.Success)
                || activationCode == null) {
            return;
        }
        Set<EmbeddedSubscription> added = new HashSet<>(subscriptionsManager.getEmbeddedSubscriptions());
        added.removeAll(currentProfileList);
        if (added.isEmpty()) {
            LOG.warn("No new embedded subscription found for activation code: {}", activationCode);
            return;
        }
        EmbeddedSubscription subscription = added.iterator().next();
        LOG.debug("eSIM with activation code: {} installed as subscription: {}", activationCode, subscription.getId());
        eSimStorage.storeSubscriptionId(activationCode, subscription.getId());
    }
}
