/*
 * Supplies a file-backed queue of message-center entry items stored in the app data directory.
 * Items are converted through GsonTapeConverter, and the path is fixed once at construction.
 */
package agent.messaging;

import com.squareup.tape2.ObjectQueue;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import app.storage2.PathProvider;

import net.quaritor.mobicontrol.afw.cope.MessageEntryItemParcelable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.squareup.tape2.QueueFile;

public class MessageCenterQueueProvider implements Provider<ObjectQueue<MessageEntryItemParcelable>> {
    private static final Logger logger = LoggerFactory.getLogger(MessageCenterQueueProvider.class);
    private final File queueFile;

    @Inject
    public MessageCenterQueueProvider(PathProvider pathProvider) {
        // Only the path is resolved here. The file is opened in get(), so any failure appears
        // there.
        this.queueFile = new File(pathProvider.getDataDirectory(), TapeQueueType.MESSAGE_CENTER.getTapeFileName());
    }

    /**
     * Each call builds a new QueueFile over the same path. On any failure it logs and returns
     * ObjectQueue.createInMemory() rather than throwing.
     */
    @Override
    public ObjectQueue<MessageEntryItemParcelable> get() {
        try {
            QueueFile qFile = new QueueFile.Builder(queueFile).build();
            logger.debug("using Queue file: {}", qFile);
            return ObjectQueue.create(qFile, new GsonTapeConverter<>(MessageEntryItemParcelable.class));
        } catch (Exception e) {
            logger.error("Failed to create QueueFile", e);
        }
        // This fallback queue is not written to disk, so its items last only as long as the
        // returned object.
        return ObjectQueue.createInMemory();
    }
}
