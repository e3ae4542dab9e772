/*
 * Message-bus subscriber that, when a connection-state change arrives with the action
 * "connecting", writes each string from the subclass's getConnectionStates to the debug log; other
 * actions are ignored.
 */
package app.netinfo;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public abstract class NetworkStateReceiverBase {
    private static final Logger log = LoggerFactory.getLogger(NetworkStateReceiverBase.class);

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED")
    })
    public void onConnectionStateChanged(Message2 message) {
        if ("connecting".equals(message.getAction())) {
            // Checking the level first means getConnectionStates is not called at all when debug
            // logging is off.
            if (log.isDebugEnabled()) {
                for (String state : getConnectionStates()) {
                    log.debug("{}", state);
                }
            }
        }
    }

    public abstract Iterable<String> getConnectionStates();
}
