/*
 * On the agent-wipe bus message, calls wipe on every injected Wipeable; isAllWiped reports whether
 * every one of them answers canWipe with true.
 */
package app.netinfo;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import com.google.inject.Inject;

import java.util.Set;

@Subscriber
public class WipeManager {
    private final Set<Wipeable> wipeables;

    @Inject
    WipeManager(Set<Wipeable> wipeables) {
        this.wipeables = wipeables;
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.agentWipe")
    })
    public void wipeAll() {
        // An exception thrown by one wipe ends the loop and leaves the remaining wipeables
        // unwiped.
        for (Wipeable wipeable : wipeables) {
            wipeable.wipe();
        }
    }

    /**
     * Stops at the first false; an empty set gives true.
     */
    public boolean isAllWiped() {
        for (Wipeable wipeable : wipeables) {
            if (!wipeable.canWipe()) {
                return false;
            }
        }
        return true;
    }
}
