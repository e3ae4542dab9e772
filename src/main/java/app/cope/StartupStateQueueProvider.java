/*
 * Gives Guice a queue of agent state parcels that is kept in a tape file under the data directory,
 * with entries converted through GsonTapeConverter. Each get call opens the file again.
 */
package app.cope;

import com.google.inject.Inject;
import com.google.inject.Provider;

import com.squareup.tape2.ObjectQueue;
import com.squareup.tape2.QueueFile;

import agent.messaging.GsonTapeConverter;
import agent.messaging.TapeQueueType;

import java.io.File;

import app.storage2.PathProvider;

import net.quaritor.mobicontrol.afw.cope.state.CopeAgentStateParcelable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartupStateQueueProvider implements Provider<ObjectQueue<CopeAgentStateParcelable>> {
    private static final Logger LOG = LoggerFactory.getLogger(StartupStateQueueProvider.class);
    private final File queueFile;

    @Inject
    public StartupStateQueueProvider(PathProvider pathProvider) {
        this.queueFile = new File(pathProvider.getDataDirectory(), TapeQueueType.STARTUP_STATE.getTapeFileName());
    }

    /**
     * If building the file-backed queue throws, the error is logged and an in-memory queue is
     * returned instead, and its entries are lost when the process ends.
     */
    public ObjectQueue<CopeAgentStateParcelable> get() {
        try {
            QueueFile queueFile2 = new QueueFile.Builder(this.queueFile).build();
            LOG.debug("using Queue file: {}", queueFile2);
            return ObjectQueue.create(queueFile2, new GsonTapeConverter<>(CopeAgentStateParcelable.class));
        } catch (Exception e) {
            LOG.error("Failed to create QueueFile", e);
            return ObjectQueue.createInMemory();
        }
    }
}
