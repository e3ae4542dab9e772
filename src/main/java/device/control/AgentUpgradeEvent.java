/*
 * Static factory for the agent-upgraded bus message. It carries the stored and current version
 * integers in a bundle under the two public keys, so subscribers can read them back.
 */
package device.control;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;

public final class AgentUpgradeEvent {
    public static final String STORED_VERSION_KEY = "storedVersion";
    public static final String CURRENT_VERSION_KEY = "currentVersion";

    private AgentUpgradeEvent() {
    }

    public static Message2 createUpgradeEvent(int storedVersion, int currentVersion) {
        MessageBundle bundle = new MessageBundle();
        bundle.putInt("storedVersion", storedVersion);
        bundle.putInt("currentVersion", currentVersion);
        return new Message2("net.quaritor.mobicontrol.AGENT_UPGRADED", null, bundle);
    }
}
