/*
 * Sends intents as ordinary broadcasts from the injected Context. The managed-device modules bind
 * it as the IntentBroadcaster, so FrpPolicyController announces FRP configuration changes through
 * it.
 */
package pelmerix;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BroadcastIntentSender implements IntentBroadcaster {
    private static final Logger logger = LoggerFactory.getLogger(BroadcastIntentSender.class);

    private final Context context;

    @Inject
    BroadcastIntentSender(Context context) {
        this.context = context;
    }

    @Override
    public void broadcast(Intent intent) {
        logger.debug("Send broadcast with intent {}", intent);
        context.sendBroadcast(intent);
    }
}
