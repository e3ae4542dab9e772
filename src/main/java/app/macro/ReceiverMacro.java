package app.macro;

import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * A base class for a macro that needs to respond to events.
 */
@Subscriptions({
    // Subclasses receive these after startup and on SIM state changes, which lets them refresh
    // cached values.
    @Subscription(value = "net.quaritor.mobicontrol.lifecycle.post_startup"),
    @Subscription(value = "net.quaritor.mobicontrol.BroadcastReceiver.SIM_STATE_CHANGED")
})
public abstract class ReceiverMacro extends BaseMacro implements MessageReceiver {

    protected ReceiverMacro(final String name) {
        super(name);
    }
}
