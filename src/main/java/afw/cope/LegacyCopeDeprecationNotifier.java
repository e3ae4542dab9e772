/*
 * Posts a legacy COPE deprecation warning whenever the bus announces that a snapshot was sent. On
 * each such message it fetches the localized notice text, sends it over the MessageBus as a
 * warning-level custom log message, and writes a warning to the local log. It keeps no state of
 * its own apart from the two injected collaborators.
 */
package afw.cope;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.messagebus.MessageBus;

import comm.messages.LogEventType;

import ds.message.LogLevel;

import strings.StringKey;
import strings.StringRetriever;

@Subscriber
public final class LegacyCopeDeprecationNotifier {

    /**
     * Companion has a private constructor and no members, so this static field holds its only
     * instance.
     */
    public static final Companion companion = new Companion();
    private static final Logger logger = LoggerFactory.getLogger(LegacyCopeDeprecationNotifier.class);

    private final MessageBus messageBus;

    private final StringRetriever stringRetriever;

    @Inject
    public LegacyCopeDeprecationNotifier(MessageBus messageBus, StringRetriever stringRetriever) {
        this.messageBus = messageBus;
        this.stringRetriever = stringRetriever;
    }

    /**
     * Runs on every SNAPSHOT_SENT message, so the notice repeats after each snapshot instead of
     * being sent once.
     */
    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.SNAPSHOT_SENT")
    })
    public final void sendDeprecationNotice() {
        String t = stringRetriever.getString(StringKey.LEGACY_COPE_DEPRECATION);

        messageBus.sendMessage(DsMessage.create(t, LogEventType.CUSTOM_MESSAGE, LogLevel.WARN));

        logger.warn("Legacy COPE has been deprecated and is no longer supported! Any reported bugs should be ignored.");
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
