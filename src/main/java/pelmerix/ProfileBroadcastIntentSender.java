/*
 * Hands FRP change intents to DeviceOwnerServiceWrapper instead of broadcasting from a local
 * Context. The COPE managed-profile module binds it as the IntentBroadcaster, and
 * FrpPolicyController sends its notice through it.
 */
package pelmerix;

import android.content.Intent;

import agent.messaging.DeviceOwnerServiceWrapper;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ProfileBroadcastIntentSender implements IntentBroadcaster {
    private static final Logger logger = LoggerFactory.getLogger(ProfileBroadcastIntentSender.class);

    private final DeviceOwnerServiceWrapper intentSender;

    @Inject
    ProfileBroadcastIntentSender(DeviceOwnerServiceWrapper intentSender) {
        this.intentSender = intentSender;
    }

    @Override
    public void broadcast(Intent intent) {
        logger.debug("Send broadcast with intent {}", intent);
        intentSender.sendIntent(intent);
    }
}
