/*
 * Variant of the data-usage monitor that stores snapshots. Cellular coming up and first-time setup
 * call submitCollection, while cellular or tethering going down calls collect. Whether collection
 * counts as active is read from the injected NetworkStateChecker rather than from the stored
 * network type, so tethered connections also count. On shutdown it collects once before the base
 * class stops the timer.
 */
package app.datausage;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.messagebus.MessageListener;

import data.usage.NetworkTypeResolver;
import data.usage.UsageListener;
import data.usage.UsageStatsProvider;

import data.usage2.DeviceUsageCollector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data usage monitor that stores usage snapshots on network state changes.
 */
@MessageListener
public class SnapshotDataUsageMonitor extends DataUsageMonitor {
    private static final Logger LOG = LoggerFactory.getLogger(SnapshotDataUsageMonitor.class);

    private final NetworkStateChecker networkState;

    @Inject
    public SnapshotDataUsageMonitor(final NetworkStateChecker networkState,
                                    final UsageListener receiverRegistry,
                                    final NetworkTypeResolver networkChangeSource,
                                    final MessageBus messageBus,
                                    final UsageStatsProvider usageReader,
                                    final DeviceUsageCollector diffCalculator) {
        super(receiverRegistry, networkChangeSource, messageBus, usageReader, diffCalculator);
        this.networkState = networkState;
    }

    @Override
    protected void onCellularEnabled() {
        LOG.debug("cellular turned on, storing latest snapshot");
        // Replaces the base class's collect with submitCollection when cellular connects.
        getDiffCalculator().submitCollection();
    }

    @Override
    protected boolean isCellularNetwork() {
        // Used by collectUsageNow on every timer run, so a connected cellular or tethered network
        // lets the periodic collect go ahead.
        return networkState.isCellularConnected() || networkState.isTetheringConnected();
    }

    @Override
    protected void onDeviceShutdown() {
        LOG.debug("tried to store latest snapshot before device shuts down");
        // Collects before calling super, so the last usage is gathered while the timer is still
        // being torn down by the base class.
        collectUsageNow();
        super.onDeviceShutdown();
    }

    @Override
    protected void onCellularDisconnected() {
        LOG.debug("calculating diff on snapshot");
        getDiffCalculator().collect();
    }

    @Override
    protected void onTetheringDisconnected() {
        LOG.debug("tethering turned off, calculating diff");
        getDiffCalculator().collect();
    }

    @Override
    protected void calculateDiff() {
        // Also used in initializeForNetwork, so the first cellular result stores a snapshot
        // instead of calculating a diff.
        getDiffCalculator().submitCollection();
    }
}
