/*
 * Supplies a queue of strings, each stored as JSON through GsonTapeConverter in a tape file under
 * the data directory. If the file cannot be opened or created, it falls back to a memory-only
 * queue whose entries are lost when the process ends.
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
 * Persistent cope javascript queue.
 */
public class JavascriptQueueProvider implements Provider<ObjectQueue<String>> {
    private static final Logger logger = LoggerFactory.getLogger(JavascriptQueueProvider.class);

    private final File tapeFile;

    @Inject
    public JavascriptQueueProvider(PathProvider pathProvider) {
        tapeFile = new File(pathProvider.getDataDirectory(), TapeQueueType.JAVASCRIPT.getTapeFileName());
    }

    /**
     * Every call to get opens a new QueueFile on the same path, and any exception triggers the
     * fallback.
     */
    @Override
    public ObjectQueue<String> get() {
        try {
            QueueFile queueFile = new QueueFile.Builder(tapeFile).build();
            logger.debug("using Queue file: {}", queueFile);
            return ObjectQueue.create(queueFile, new GsonTapeConverter<>(String.class));
        } catch (Exception e) {
            logger.error("Failed to create QueueFile", e);
            return ObjectQueue.createInMemory();
        }
    }
}
