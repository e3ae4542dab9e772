/*
 * Publishes a warning on the message bus, using the localized text for the default encryption key,
 * when the injected EncryptionSettings2 reports encryption as supported.
 */
package encryption;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import comm.messages.LogEventType;
import strings.StringKey;
import strings.StringRetriever;

public class EncryptionNotifier {

    private final EncryptionSettings2 encryptionPolicy;
    private final MessageBus messenger;
    private final BusMessageFactory messageBuilder;
    private final StringRetriever resourceProvider;

    @Inject
    public EncryptionNotifier(MessageBus messenger, BusMessageFactory messageBuilder,
                              StringRetriever resourceProvider, EncryptionSettings2 encryptionPolicy) {
        this.encryptionPolicy = encryptionPolicy;
        this.messenger = messenger;
        this.messageBuilder = messageBuilder;
        this.resourceProvider = resourceProvider;
    }

    private String getKeyMessage() {
        return resourceProvider.get(StringKey.DEFAULT_KEY_USED_FOR_ENCRYPTION);
    }

    public void notifyIfEncrypted() {
        // The test is isEncryptionSupported, not isEncryptionEnabled, so support alone triggers
        // the message. Each call publishes again and keeps no record of earlier notices.
        if (encryptionPolicy.isEncryptionSupported()) {
            messenger.publish(messageBuilder.createMessageWithLevel(getKeyMessage(), LogEventType.CUSTOM_MESSAGE,
                    LogLevel.WARN));
        }
    }
}
