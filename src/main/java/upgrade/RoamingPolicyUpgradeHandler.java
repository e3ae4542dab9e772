/*
 * On an agent-upgrade message, turns roaming data on through RoamingPolicy when the agent was
 * upgraded from version 153001006 or earlier and roaming data is currently off. Newer stored
 * versions return before the policy is queried. The policy is injected but can be replaced through
 * setRoamingPolicy.
 */
package upgrade;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RoamingPolicy;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public final class RoamingPolicyUpgradeHandler {
    public static final Companion Companion = new Companion();
    private static final Logger logger = LoggerFactory.getLogger(RoamingPolicyUpgradeHandler.class);
    private static final int lastUnsupportedVersion = 153001006;

    private RoamingPolicy roamingPolicy;

    @Inject
    public RoamingPolicyUpgradeHandler(RoamingPolicy roamingPolicy) {
        this.roamingPolicy = roamingPolicy;
    }

    public RoamingPolicy getRoamingPolicy() {
        return roamingPolicy;
    }

    @Subscriptions(
            @Subscription("net.quaritor.mobicontrol.AGENT_UPGRADED")
    )
    public void onAgentUpgraded(Message2 message) {
        MessageBundle extraData = message.getExtraData();
        int storedVersion = extraData.getInt("storedVersion");

        // Inclusive bound: 153001006 proceeds, 153001007 returns immediately.
        if (storedVersion > lastUnsupportedVersion) {
            return;
        }

        boolean enabled = roamingPolicy.isRoamingDataEnabled();
        logger.debug("Agent is upgraded from version {}, roaming data enabled = {}", storedVersion, enabled);

        // Writes only when the current state is disabled, so an already enabled device gets no
        // policy call.
        if (!enabled) {
            roamingPolicy.setRoamingData(true);
        }
    }

    public void setRoamingPolicy(RoamingPolicy roamingPolicy) {
        this.roamingPolicy = roamingPolicy;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
