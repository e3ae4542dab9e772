/*
 * Device-wide singleton collector whose snapshots come from the injected RequestFactory. All the
 * diffing, storage and baseline handling is inherited from the base class.
 */
package data.usage2;

import app.datausage.UsageBaselineStore;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import data.usage.UsageAggregator;

import app.database.DatabaseHelper;

import net.elrora.UsageCollector;

import request.factory.RequestFactory;

@Singleton
public class DeviceUsageCollector extends AbstractUsageCollector {
    private final RequestFactory snapshotSource;

    @Inject
    public DeviceUsageCollector(UsageBaselineStore deviceUsageReader,
                         RequestFactory usageCollectorFactory,
                         UsageAggregator usageStorage,
                         DatabaseHelper scheduler) {
        super(deviceUsageReader, usageStorage, scheduler);
        this.snapshotSource = usageCollectorFactory;
    }

    @Override
    protected UsageCollector getSnapshot() {
        // Each call creates a new snapshot object, and the base class then runs prepareSnapshot on
        // it.
        return snapshotSource.create();
    }
}
