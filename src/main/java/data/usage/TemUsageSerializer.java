/*
 * Builds the TEM usage payload from the baseline store's accumulated diff total. It returns an
 * empty buffer when there is nothing to send; otherwise it appends the usage serialized for the
 * requested network to a new buffer. The diff total is cleared only after serialization succeeds,
 * and release schedules a reset of the stored data.
 */
package data.usage;

import com.google.inject.Inject;

import app.collection.CollectorException;
import app.datausage.TrafficLogCollector;
import app.datausage.UsageBaselineStore;
import app.serial.SerialBuffer;

import java.io.IOException;

import net.elrora.UsageCollector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemUsageSerializer implements UsageStatsProvider {
    private static final Logger LOG = LoggerFactory.getLogger(TemUsageSerializer.class);

    private final UsageBaselineStore usageDatabase;
    private final TrafficLogCollector usageSerializer;

    @Inject
    public TemUsageSerializer(final UsageBaselineStore usageDatabase, final TrafficLogCollector usageSerializer) {
        this.usageDatabase = usageDatabase;
        this.usageSerializer = usageSerializer;
    }

    @Override
    public void release() {
        LOG.debug("Tem data is being wiped from DB");
        usageDatabase.scheduleReset();
    }

    @Override
    public SerialBuffer createConnection(NetworkType requestedNetwork) throws CollectorException {
        SerialBuffer result = newPayload();
        UsageCollector diffTotal = usageDatabase.getDiffTotal();
        // Null and an empty stats map are treated alike: the caller gets an empty payload and the
        // stored data is left as is.
        if (diffTotal == null || diffTotal.getStatsMap().isEmpty()) {
            LOG.debug("No TEM data to serialize");
        } else {
            try {
                // Subclass hook that runs before serialization; in this class it only logs.
                prepareRemovedUsage(diffTotal);
                SerialBuffer allUsage = usageSerializer.collectAndSerialize(diffTotal, requestedNetwork);
                result.appendBuffer(allUsage);
                LOG.debug("TEM data serialization done");
                // Reached only after the append, so an IOException, rethrown as
                // CollectorException, leaves the diff total in place for a later attempt.
                usageDatabase.clearDiffTotal();
            } catch (IOException ex) {
                throw new CollectorException(ex);
            }
        }
        return result;
    }

    protected void prepareRemovedUsage(UsageCollector diffTotal) {
        LOG.debug("No need to calculate removed apps usage at time of serialization");
    }

    /**
     * Overridable factory for the outer buffer that all serialized usage is appended to.
     */
    protected SerialBuffer newPayload() {
        return new SerialBuffer();
    }
}
