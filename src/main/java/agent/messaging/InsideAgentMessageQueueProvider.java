/*
 * Supplies a file-backed queue of inside-agent message items stored in the app data directory.
 * Items are converted through GsonTapeConverter, and the path is fixed once at construction.
 */
package agent.messaging;

import com.squareup.tape2.ObjectQueue;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import app.storage2.PathProvider;

import net.quaritor.mobicontrol.afw.cope.CopeMessageParcelable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.squareup.tape2.QueueFile;

public class InsideAgentMessageQueueProvider implements Provider<ObjectQueue<CopeMessageParcelable>> {
    private static final Logger logger = LoggerFactory.getLogger(InsideAgentMessageQueueProvider.class);
    private final File queueFile;

    @Inject
    public InsideAgentMessageQueueProvider(PathProvider pathProvider) {
        // Only the path is resolved here. The file is opened in get(), so any failure appears
        // there.
        this.queueFile = new File(pathProvider.getDataDirectory(), TapeQueueType.INSIDE_AGENT_MESSAGE.getTapeFileName());
    }

    /**
     * Each call builds a new QueueFile over the same path. On any failure it logs and returns
     * ObjectQueue.createInMemory() rather than throwing.
     */
    @Override
    public ObjectQueue<CopeMessageParcelable> get() {
        try {
            QueueFile qFile = new QueueFile.Builder(queueFile).build();
            logger.debug("using Queue file: {}", qFile);
            return ObjectQueue.create(qFile, new GsonTapeConverter<>(CopeMessageParcelable.class));
        } catch (Exception e) {
            logger.error("Failed to create QueueFile", e);
        }
        // This fallback queue is not written to disk, so its items last only as long as the
        // returned object.
        return ObjectQueue.createInMemory();
    }
}
