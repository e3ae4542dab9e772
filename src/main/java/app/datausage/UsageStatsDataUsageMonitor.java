/*
 * Variant of the data-usage monitor that ties its lifecycle to the usage-stats permission, using
 * the handler and listener injected under "usage_stats". Starting calls grant on the handler and
 * passes itself to onPermissionGranted before the base setup. Stopping passes itself to
 * onPermissionRevoked instead of running the base class's receiver cleanup. The monitor reports
 * that it still needs the permission exactly while its bus listeners are registered.
 */
package app.datausage;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import app.messagebus.MessageBus;
import app.messagebus.MessageListener;

import app.permission.PermissionChangeListener;

import app.permissions.ManagedPermissionType;
import app.permissions.PermissionHandler;
import app.permissions.PermissionListener;

import data.usage.NetworkTypeResolver;
import data.usage.UsageListener;
import data.usage.UsageStatsProvider;

import data.usage2.DeviceUsageCollector;

/**
 * Data usage monitor that also registers for the usage stats permission.
 */
@MessageListener
public class UsageStatsDataUsageMonitor extends DataUsageMonitor implements PermissionListener {

    private final PermissionHandler usageStats;
    private final PermissionChangeListener permissionManager;

    @Inject
    public UsageStatsDataUsageMonitor(final UsageListener receiverRegistry,
                                      final NetworkTypeResolver networkChangeSource,
                                      final MessageBus messageBus,
                                      final UsageStatsProvider usageReader,
                                      final DeviceUsageCollector diffCalculator,
                                      @Named("usage_stats") final PermissionHandler usageStats,
                                      @Named("usage_stats") final PermissionChangeListener permissionManager) {
        super(receiverRegistry, networkChangeSource, messageBus, usageReader, diffCalculator);
        this.usageStats = usageStats;
        this.permissionManager = permissionManager;
    }

    @Override
    protected void cleanUpReceivers() {
        // Replaces the base behaviour completely without calling super, so receiverRegistry is not
        // called during stop for this monitor.
        permissionManager.onPermissionRevoked(this);
    }

    @Override
    protected void startListening() {
        // The permission calls come before the base setup, so they have already run by the time
        // the first network result can start collection.
        usageStats.grant();
        permissionManager.onPermissionGranted(this);
        super.startListening(); // continue on init
    }

    @Override
    public void permissionGranted(ManagedPermissionType permissionType) {
        //ignore
    }

    @Override
    public boolean stillNeedsPermission(ManagedPermissionType permissionType) {
        // listenerRegistered is true from start until stop, so the answer is yes only while the
        // monitor is running.
        return super.isListenerRegistered();
    }

    @Override
    public void permissionRevoked(ManagedPermissionType permissionType) {
        //ignore
    }
}
