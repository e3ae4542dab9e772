/*
 * Sends a lockdown analytics event on the message bus, packing the analytics payload and the home
 * screen id into a bundle addressed to the LOCKDOWN_ANALYTICS_EVENT_ACTION destination.
 */
package lockdown;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;

public final class AnalyticsSender {
    private final MessageBus messageBus;
    private static final Logger logger;
    public static final Companion Companion;

    @Inject
    public AnalyticsSender(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    /**
     * Because the method is synchronized, concurrent calls on the same instance build and send
     * their bundles one after another, in the order they take the lock.
     */
    public final synchronized void sendAnalyticsEvent(String analyticsData, String homeScreenId) {
        logger.debug("Sending analytics event");
        MessageBundle bundle = new MessageBundle();
        bundle.putString("AnalyticsData", analyticsData);
        bundle.putString("homeScreenId", homeScreenId);
        this.messageBus.sendMessage(Message2.forDestinationWithExtras("net.quaritor.mobicontrol.action.LOCKDOWN_ANALYTICS_EVENT_ACTION", bundle));
    }

    static {
        Logger classLogger = LoggerFactory.getLogger(AnalyticsSender.class);
        logger = classLogger;
        Companion = new Companion();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
