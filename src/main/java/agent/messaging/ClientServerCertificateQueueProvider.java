/*
 * Supplies a file-backed queue of client and server certificate items kept in the app data
 * directory, with items converted through GsonTapeConverter. The file path is fixed at
 * construction and reused by every get().
 */
package agent.messaging;

import com.squareup.tape2.ObjectQueue;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import app.storage2.PathProvider;

import net.quaritor.mobicontrol.afw.cope.CopeClientAndServerCertificatesParcelable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.squareup.tape2.QueueFile;

public class ClientServerCertificateQueueProvider implements Provider<ObjectQueue<CopeClientAndServerCertificatesParcelable>> {
    private static final Logger logger = LoggerFactory.getLogger(ClientServerCertificateQueueProvider.class);
    private final File queueFile;

    @Inject
    public ClientServerCertificateQueueProvider(PathProvider pathProvider) {
        // Only the path is resolved here. The file is opened in get(), so a bad path surfaces
        // there and not during injection.
        this.queueFile = new File(pathProvider.getDataDirectory(), TapeQueueType.CLIENT_SERVER_CERTIFICATE.getTapeFileName());
    }

    /**
     * Each call builds a new QueueFile over the same path. Any failure is logged and
     * ObjectQueue.createInMemory() is returned instead, so this never throws.
     */
    @Override
    public ObjectQueue<CopeClientAndServerCertificatesParcelable> get() {
        try {
            QueueFile qFile = new QueueFile.Builder(queueFile).build();
            logger.debug("using Queue file: {}", qFile);
            return ObjectQueue.create(qFile, new GsonTapeConverter<>(CopeClientAndServerCertificatesParcelable.class));
        } catch (Exception e) {
            logger.error("Failed to create QueueFile", e);
        }
        // Items added to this fallback are not written to disk. They last only as long as the
        // returned queue object.
        return ObjectQueue.createInMemory();
    }
}
