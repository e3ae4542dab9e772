/*
 * Supplies a queue of CopeEventMessageParcelable objects, stored as JSON through GsonTapeConverter
 * in a tape file named by TapeQueueType.MIRRORED_EVENT_MESSAGES under the data directory. When the
 * file cannot be opened or created, a memory-only queue is returned, so its entries are lost when
 * the process ends.
 */
package agent.messaging;

import com.squareup.tape2.ObjectQueue;
import com.squareup.tape2.QueueFile;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import app.storage2.PathProvider;

import net.quaritor.mobicontrol.afw.cope.CopeEventMessageParcelable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persistent mirrored cope event queue.
 */
public class MirroredEventQueueProvider implements Provider<ObjectQueue<CopeEventMessageParcelable>> {
    private static final Logger logger = LoggerFactory.getLogger(MirroredEventQueueProvider.class);

    private final File tapeFile;

    @Inject
    public MirroredEventQueueProvider(PathProvider pathProvider) {
        tapeFile = new File(pathProvider.getDataDirectory(), TapeQueueType.MIRRORED_EVENT_MESSAGES.getTapeFileName());
    }

    /**
     * A new QueueFile is opened on each call, and any exception, not only I/O, leads to the
     * in-memory fallback.
     */
    @Override
    public ObjectQueue<CopeEventMessageParcelable> get() {
        try {
            QueueFile queueFile = new QueueFile.Builder(tapeFile).build();
            logger.debug("Using Queue file: {}", queueFile);
            return ObjectQueue.create(queueFile, new GsonTapeConverter<>(CopeEventMessageParcelable.class));
        } catch (Exception e) {
            logger.error("Failed to create QueueFile", e);
            return ObjectQueue.createInMemory();
        }
    }
}
