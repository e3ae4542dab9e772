/*
 * Supplies a queue of CopeSettingsParcelable objects, stored as JSON through GsonTapeConverter in
 * a tape file under the data directory. If the file cannot be opened or created, a memory-only
 * queue is returned, and its entries are lost when the process ends.
 */
package agent.messaging;

import com.squareup.tape2.ObjectQueue;
import com.squareup.tape2.QueueFile;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import app.storage2.PathProvider;

import net.quaritor.mobicontrol.afw.cope.CopeSettingsParcelable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persistent cope settings queue.
 */
public class CopeSettingsQueueProvider implements Provider<ObjectQueue<CopeSettingsParcelable>> {
    private static final Logger logger = LoggerFactory.getLogger(CopeSettingsQueueProvider.class);

    private final File tapeFile;

    @Inject
    public CopeSettingsQueueProvider(PathProvider pathProvider) {
        tapeFile = new File(pathProvider.getDataDirectory(), TapeQueueType.SETTINGS.getTapeFileName());
    }

    /**
     * Each call opens a new QueueFile on the same path. Any exception, not just I/O, falls back to
     * the in-memory queue.
     */
    @Override
    public ObjectQueue<CopeSettingsParcelable> get() {
        try {
            QueueFile queueFile = new QueueFile.Builder(tapeFile).build();
            logger.debug("using Queue file: {}", queueFile);
            return ObjectQueue.create(queueFile, new GsonTapeConverter<>(CopeSettingsParcelable.class));
        } catch (Exception e) {
            logger.error("Failed to create QueueFile", e);
            return ObjectQueue.createInMemory();
        }
    }
}
