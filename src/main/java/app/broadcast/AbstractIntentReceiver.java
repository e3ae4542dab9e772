/*
 * Adapts message-bus delivery to Android intent handling: receive takes the Intent stored under
 * "broadcast_message" in the message bundle and hands it, with the construction-time context, to
 * the subclass hook.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;

public abstract class AbstractIntentReceiver implements MessageReceiver {
    private final Context context;

    protected AbstractIntentReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void receive(Message2 msg) throws MessageDeliveryException {
        Intent intent = (Intent) msg.getBundle().getObject("broadcast_message");
        // Messages whose bundle has no value under that key are dropped without calling
        // handleIntent; a non-Intent value fails at the cast above.
        if (intent != null) {
            handleIntent(context, intent);
        }
    }

    protected abstract void handleIntent(Context context, Intent intent);
}
