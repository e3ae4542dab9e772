/*
 * Sends migration outcomes to the message bus as custom log messages. reportResult maps a
 * MigrationResult to a string key through MigrationResultMapper. reportError then looks up the
 * text for that key and sends it.
 */
package velbevan;

import javax.inject.Inject;

import app.messagebus.MessageBus;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import comm.messages.LogEventType;
import strings.StringRetriever;
import strings.StringKey;

public class MigrationReporter {
    private final MessageBus messageBus;
    private final StringRetriever stringRetriever;
    private final BusMessageFactory messageFactory;

    @Inject
    public MigrationReporter(MessageBus messageBus, StringRetriever stringRetriever,
                             BusMessageFactory messageFactory) {
        this.messageBus = messageBus;
        this.stringRetriever = stringRetriever;
        this.messageFactory = messageFactory;
    }

    public void reportError(StringKey errorText) {
        String text = stringRetriever.getString(errorText);
        // Every message, failures included, is sent at INFO level with the CUSTOM_MESSAGE event
        // type.
        messageBus.sendMessage(messageFactory.createMessageWithLevel(text, LogEventType.CUSTOM_MESSAGE,
                LogLevel.INFO));
    }

    public void reportResult(MigrationResult migrationResult) {
        reportError(MigrationResultMapper.mapResult(migrationResult));
    }
}
