/*
 * Supplies a queue of string arrays, stored with StringArraySerializer in a tape file under the
 * data directory, or a memory-only queue when that file cannot be opened or created.
 */
package agent.messaging;

import com.squareup.tape2.ObjectQueue;
import com.squareup.tape2.QueueFile;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import app.storage2.PathProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persistent cope script command queue.
 */
public class ScriptCommandQueueProvider implements Provider<ObjectQueue<String[]>> {
    private static final Logger logger = LoggerFactory.getLogger(ScriptCommandQueueProvider.class);

    private final File queueFile;

    @Inject
    public ScriptCommandQueueProvider(PathProvider pathProvider) {
        queueFile = new File(pathProvider.getDataDirectory(), TapeQueueType.SCRIPT_COMMAND.getTapeFileName());
    }

    /**
     * Each call opens its own QueueFile on the same path.
     */
    @Override
    public ObjectQueue<String[]> get() {
        try {
            // The local variable shadows the field, so the path must be read as this.queueFile.
            QueueFile queueFile = new QueueFile.Builder(this.queueFile).build();
            logger.debug("using Queue file: {}", queueFile);
            return ObjectQueue.create(queueFile, new StringArraySerializer());
        } catch (Exception e) {
            logger.error("Failed to create QueueFile", e);
            return ObjectQueue.createInMemory();
        }
    }
}
