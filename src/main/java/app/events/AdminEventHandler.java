/*
 * Forwards the admin-disabled and agent-wipe bus messages as an Android intent with a fixed action
 * and an eventName extra. On agent wipe it first deletes the directory that PathProvider exposes.
 */
package app.events;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.storage2.PathProvider;
import app.util2.FileUtils2;
import app.util2.IntentSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class AdminEventHandler {

    private static final Logger LOG = LoggerFactory.getLogger(AdminEventHandler.class);

    private static final String ACTION_EVENT = "net.quaritor.mobicontrol.action.EVENT";
    private static final String EVENT_NAME_KEY = "eventName";
    private static final String EVENT_DEVICE_DISABLED = "deviceAdministratorDisabled";
    private static final String EVENT_AGENT_WIPE = "agent_wipe";

    private final PathProvider wiper;
    private final Context context;

    @Inject
    public AdminEventHandler(final Context context, final PathProvider wiper) {
        this.context = context;
        this.wiper = wiper;
    }

    /**
     * Both subscribed names are matched case-insensitively, and a message with any other name
     * sends nothing.
     */
    @Subscriptions({@Subscription("net.quaritor.mobicontrol.admin.onDisabled"), @Subscription("net.quaritor.mobicontrol.agentWipe")})
    public void onDeviceEvent(final Message2 message) throws MessageDeliveryException {
        LOG.debug(" receive");
        // One intent is built per message, and it is sent only from a matching branch.
        final Intent intent = new Intent();
        intent.setAction(ACTION_EVENT);
        if (message.getName().equalsIgnoreCase("net.quaritor.mobicontrol.admin.onDisabled")) {
            // Receivers tell the two cases apart by the eventName value,
            // deviceAdministratorDisabled or agent_wipe.
            intent.putExtra(EVENT_NAME_KEY, EVENT_DEVICE_DISABLED);
            IntentSender.send(context, intent);
        } else if (message.getName().equalsIgnoreCase("net.quaritor.mobicontrol.agentWipe")) {
            intent.putExtra(EVENT_NAME_KEY, EVENT_AGENT_WIPE);
            // The exposed directory is deleted before the wipe intent is handed to IntentSender.
            FileUtils2.deletePath(wiper.getExposedDirectory());
            IntentSender.send(context, intent);
        }
    }

}
