package app.cope;

import com.google.inject.Inject;
import com.google.inject.Provider;

import ag.c_2;
import ag.d_2;

import agent.messaging.GsonTapeConverter;
import agent.messaging.TapeQueueType;

import java.io.File;

import app.storage2.PathProvider;

import net.quaritor.mobicontrol.afw.cope.state.CopeAgentStateParcelable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the persistent startup-state queue, stored as a file in the data directory and
 * converted with Gson.
 */
public class StartupStateQueueProvider implements Provider<c_2<CopeAgentStateParcelable>> {
    private static final Logger LOG = LoggerFactory.getLogger(StartupStateQueueProvider.class);
    private final File queueFile;

    @Inject
    public StartupStateQueueProvider(PathProvider pathProvider) {
        this.queueFile = new File(pathProvider.getDataDirectory(), TapeQueueType.STARTUP_STATE.getTapeFileName());
    }

    public c_2<CopeAgentStateParcelable> get() {
        try {
            d_2 queueFile2 = new d_2.a_2(this.queueFile).a();
            LOG.debug("using Queue file: {}", queueFile2);
            return c_2.d(queueFile2, new GsonTapeConverter<>(CopeAgentStateParcelable.class));
        } catch (Exception e) {
            LOG.error("Failed to create QueueFile", e);
            return c_2.e();
        }
    }
}
