/*
 * Persists serialized comm messages in settings storage, split into one section for sent messages
 * and one for messages that failed to send. Each entry's key is its decimal index and its value is
 * the message bytes as MIME Base64 text. storeMessage serializes a CommMsg and saves it under the
 * next index, markSent moves an entry into the sent section under the same index, and the get
 * methods decode entries back in index order. initNextIndex resets the counter from the stored
 * keys when the startup message arrives; it must run before new messages are stored, or fresh
 * indexes can reuse stored keys.
 */
package comm.messages;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.serial.SerialBuffer;
import app.settings.SettingsKey;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import lombok.SneakyThrows;
import net.quaritor.comm.CommMsg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.collections.CollectionsKt;
import kotlin.io.encoding.Base64;
import kotlin.text.StringsKt;

@Subscriber
public final class SentMessageStore  {
    private final SettingsStorage settings;
    /**
     * One counter serves both sections, so an index is unique across sent and failed entries and
     * markSent can keep the same key when moving an entry.
     */
    private final AtomicInteger nextIndex;
    private static final String SENT_SECTION = "SentCommMessage";
    private static final String FAILED_SECTION = "FailedToSendCommMessage";
    public static final Companion COMPANION = new Companion();
    private static final Logger logger;

    private SerialBuffer decodeBuffer( String encoded ) {
        return new SerialBuffer (Base64.Default.getMime().decode(encoded, 0, encoded.length()));
    }

    private List<SentCommMessage> loadMessages(String section ) {
        SettingsSection sec = this.settings.getSection( section );
        Collection<Integer> indexes = new ArrayList<>();

        for (String key : sec.getKeys()) {
            // Keys that do not parse as integers are skipped rather than failing the load.
            Integer parsedIndex = StringsKt.toIntOrNull(key);

            if (parsedIndex != null) {
                indexes.add(parsedIndex);
            }
        }

        // Sorting the parsed numbers gives numeric order, so key 10 comes after key 9, unlike
        // plain string order.
        List<Integer> sortedIndexes = CollectionsKt.sorted(indexes);
        List<SentCommMessage> out = new ArrayList<>();

        for (Integer sortedIndex : sortedIndexes) {
            int index = sortedIndex.intValue();
            String dataBase64 = sec.getValue(String.valueOf(index)).getString().or("");

            try {
                SerialBuffer buffer = this.decodeBuffer(dataBase64);
                out.add(new SentCommMessage(buffer, index));
            } catch (Exception e) {
                // An entry that fails to decode is logged and removed from storage, so later loads
                // no longer see it, and the remaining entries are still returned.
                SentMessageStore.logger.warn("Deleting COMM message data {} that failed to deserialize. Error: {}", index, e.getMessage());
                this.settings.remove(SettingsKey.of(section, String.valueOf(index)));
            }
        }

        return out;
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.lifecycle.startup")})
    private void initNextIndex() {
        Collection<Integer> sentIndexes = new ArrayList<>();

        for (String key : this.settings.getSection( "SentCommMessage").getKeys()) {
            Integer parsedIndex = StringsKt.toIntOrNull(key);

            if (parsedIndex != null) {
                sentIndexes.add(parsedIndex);
            }
        }

        Collection<Integer> failedIndexes = new ArrayList<>();

        for (String key : this.settings.getSection( "FailedToSendCommMessage").getKeys()) {
            Integer parsedIndex = StringsKt.toIntOrNull(key);

            if (parsedIndex != null) {
                failedIndexes.add(parsedIndex);
            }
        }

        // Indexes from both sections are merged before taking the maximum, because they share one
        // counter. Example: sent keys 2 and 5 plus failed key 7 give a maximum of 7 and a next
        // index of 8, and no stored keys give 0 and a next index of 1.
        List<Integer> allIndexes = CollectionsKt.plus(sentIndexes, failedIndexes);
        int maxIndex;
        if (allIndexes.isEmpty()) {
            maxIndex = 0;
        } else {
            Iterator<Integer> iterator = allIndexes.iterator ();
            if (!iterator.hasNext()) {
                throw new NoSuchElementException();
            }

            maxIndex = iterator.next().intValue();

            while(iterator.hasNext()) {
                int candidate = iterator.next().intValue();

                if (maxIndex < candidate) {
                    maxIndex = candidate;
                }
            }
        }

        this.nextIndex.set(maxIndex + 1);
    }

    private String encodeBuffer( SerialBuffer buffer )
    {
        return Base64.Default.getMime().encode(buffer.getData(), 0, buffer.getData().length);
    }

    // clear messages

    public final void clearAll() {
        this.settings.clearSection( "SentCommMessage");
        this.settings.clearSection( "FailedToSendCommMessage");
    }

    /**
     * Only the sent section is cleared; failed entries stay stored.
     */
    public final void clearSent() {
        this.settings.clearSection( "SentCommMessage");
    }

    // get messages

    public final List<SentCommMessage> getSentMessages() {
        return this.loadMessages( "SentCommMessage");
    }

    public final List<SentCommMessage> getFailedMessages() {
        return this.loadMessages( "FailedToSendCommMessage");
    }

    // store message

    @SneakyThrows
    public final void storeMessage(boolean sent, CommMsg commMessage) {
        // CommMsg.store may throw a checked exception; @SneakyThrows lets it pass out of this
        // method without a throws clause.
        SerialBuffer buffer = new SerialBuffer ();
        commMessage.store(buffer);
        // getAndIncrement gives each caller a distinct index, even when it is called from several
        // threads.
        this.saveBuffer(sent, buffer, this.nextIndex.getAndIncrement());
    }

    public final void saveBuffer(boolean sent, SerialBuffer buffer, int index) {
        // Saving under an index already present in the section replaces the earlier entry.
        SettingsKey key = SettingsKey.of(sent ? "SentCommMessage" : "FailedToSendCommMessage", String.valueOf(index));
        StorageValue value = StorageValue.of(this.encodeBuffer(buffer));
        this.settings.put(key, value);
        SentMessageStore.logger.debug("storing message sent:{} index:{}", sent, index);
    }

    public final void markSent( SentCommMessage msg )
    {
        // The entry is written to the sent section before the failed copy is removed, so a failure
        // between the two steps leaves the message in both sections rather than in neither.
        this.saveBuffer(true, msg.getBuffer(), msg.getMessageIndex());
        this.settings.remove(SettingsKey.of("FailedToSendCommMessage", String.valueOf(msg.getMessageIndex())));
    }

    @Inject
    public SentMessageStore( SettingsStorage settingsStorage )
    {
        this.settings = settingsStorage;
        // The counter starts at 1 until initNextIndex replaces it from storage.
        this.nextIndex = new AtomicInteger(1);
    }

    static {
        logger = LoggerFactory.getLogger( SentMessageStore.class );
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
