package app.script;

import com.google.inject.Inject;

import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sms.SmsSenderStorage;
import kotlin.collections.SetsKt;

/**
 * Processes commands received over SMS.
 *
 */
public final class SmsCommandProcessor {
    /**
     * Only the exact lower-cased body "connect -f" is accepted, so "CONNECT -F" also matches but
     * extra text does not.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SmsCommandProcessor.class);

    private static final Set<String> ALLOWED_COMMANDS = SetsKt.setOf("connect -f");

    private final ScriptService scriptService;
    private final SmsSenderStorage senderStorage;

    /**
     * Constructs instance with required dependencies.
     *
     * @param senderStorage  contains sender which are allowed to send sms commands
     * @param scriptService used to execute command
     */
    @Inject
    public SmsCommandProcessor(SmsSenderStorage senderStorage,
                               ScriptService scriptService) {
        this.senderStorage = senderStorage;
        this.scriptService = scriptService;
    }

    /**
     * Process commands coming from SMS. Executes allowed commands from allowed senders.
     *
     * @param body   SMS message body
     * @param sender SMS originating address
     */
    public void processSms(final String body, final String sender) {
        // A null or empty sender is rejected before the body is read.
        if (sender == null || sender.isEmpty()) {
            LOGGER.debug("Skipping process from unknown sender.");
            return;
        }

        // Locale.ROOT keeps lower-casing independent of the device language.
        final String command = body.toLowerCase(Locale.ROOT);
        if (!ALLOWED_COMMANDS.contains(command)) {
            LOGGER.debug("Command {} not allowed to process through SMS", command);
            return;
        }

        // An empty allowed-sender set accepts any sender, and a non-empty set must contain the
        // exact sender string.
        final Set<String> whitelistedSenders = senderStorage.getAllowedSenders();
        if (!whitelistedSenders.isEmpty() && !whitelistedSenders.contains(sender)) {
            LOGGER.debug("Sender: {}, whitelistedSenders: {}", sender, whitelistedSenders);
            return;
        }

        LOGGER.debug("Executing '{}' command asynchronously.", command);
        scriptService.terminate(command);
    }

    public static final class Companion {
        private Companion() {
        }

    }

    public static final Companion COMPANION = new Companion();
}
