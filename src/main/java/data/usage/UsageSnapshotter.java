/*
 * Template for filling a uid-to-usage map, where subclasses supply a cursor over per-uid readings.
 * collect drives that cursor in a fixed order: start, then moveNext, currentUid, readUsage and
 * recordUsage for each uid, then the total. It always finishes with endCollection.
 */
package data.usage;

import android.os.RemoteException;

import java.util.Map;

import net.elrora.TrafficStats2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects network usage statistics for all applications on the current Android device.
 */
public abstract class UsageSnapshotter implements UsageMapCollector {
    private static final Logger LOG = LoggerFactory.getLogger(UsageSnapshotter.class);

    /**
     * Fill usageMap with current network statistics.
     *
     * @param usageMap the map to fill with statistics
     */
    @Override
    public void collect(Map<Integer, TrafficStats2> usageMap, String testSessionId, int appGroupId) {
        try {
            startCollection(testSessionId, appGroupId);
            // moveNext must advance the cursor before currentUid and readUsage read from it;
            // hasNextUid is checked before each step.
            while (hasNextUid()) {
                moveNext();
                int uid = currentUid();
                TrafficStats2 usage = readUsage();
                // recordUsage gets the raw reading for this row, before any merge with earlier map
                // entries.
                recordUsage(usage);

                // A uid already in the map, whether from an earlier row or from the caller, has
                // its stored stats combined with the new reading through plus, so it keeps one
                // merged entry.
                if (usageMap.containsKey(uid)) {
                    TrafficStats2 previousUsage = usageMap.get(uid);
                    usage = usage.plus(previousUsage);
                }
                usageMap.put(uid, usage);
            }
            // total usage is stored under uid -1
            usageMap.put(-1, readTotalUsage());
        } catch (RemoteException | SecurityException ex) {
            // The map keeps every entry put before the failure, and the -1 total is missing if
            // readTotalUsage was not reached.
            LOG.error("Could not fill snapshot of data used by apps", ex);
        } finally {
            // Runs even when startCollection itself throws, and also before any other runtime
            // exception propagates.
            endCollection();
        }
    }

    protected abstract void endCollection();

    protected abstract int currentUid();

    protected abstract TrafficStats2 readUsage();

    protected abstract TrafficStats2 readTotalUsage() throws RemoteException;

    protected abstract void recordUsage(TrafficStats2 recordedUsage);

    protected abstract void moveNext();

    protected abstract void startCollection(String testSessionId, int appGroupId) throws RemoteException;

    protected abstract boolean hasNextUid();
}
