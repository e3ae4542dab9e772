/*
 * Subscriber whose two handlers pass the agent-upgraded and OS-upgrade messages to protected
 * hooks. The hooks do nothing here, so only a subclass that overrides them reacts to either event.
 */
package garvanix;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public class UpgradeEventListener {

    @Subscriptions(value = {
            @Subscription("net.quaritor.mobicontrol.AGENT_UPGRADED")
    })
    public void handleAgentUpgraded() {
        onAgentUpgraded();
    }

    @Subscriptions(value = {
            @Subscription("net.quaritor.mobicontrol.OS_UPGRADE")
    })
    public void handleOsUpgrade() {
        onOsUpgrade();
    }

    protected void onAgentUpgraded() {
    }

    protected void onOsUpgrade() {
    }

}
