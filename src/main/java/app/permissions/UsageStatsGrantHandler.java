/*
 * Connects a usage-stats PermissionHandler to a PermissionChangeListener queue and to the lockdown
 * settings. ensureGranted consults the queue only when the handler reports not granted,
 * handleOpChanged reacts to AppOps changes for one package, and isPermissionPending reads two
 * lockdown flags. Instances are built by hand, as UsageStatsPermissionListener does, with the same
 * object passed as handler and listener.
 */
package app.permissions;

import android.app.AppOpsManager;

import com.google.inject.name.Named;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.permission.PermissionChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks the usage stats permission of a permission handler and signals when it is acquired.
 */
public class UsageStatsGrantHandler {
    private static final Logger LOG = LoggerFactory.getLogger(UsageStatsGrantHandler.class);
    private final PermissionHandler handler;
    private final PermissionListener permissionListener;
    private final LockdownSettingsStore lockdownPolicy;
    private final PermissionChangeListener usageStatsQueue;
    private final MessageBus messageBus;
    /**
     * The package whose AppOps changes are acted on; it is compared case-insensitively with each
     * event's package.
     */
    private final String packageName;

    public UsageStatsGrantHandler(@Named("usage_stats") final PermissionHandler handler,
                                  final PermissionListener permissionListener,
                                  final LockdownSettingsStore lockdownPolicy,
                                  @Named("usage_stats") PermissionChangeListener usageStatsQueue,
                                  final MessageBus messageBus,
                                  final String packageName) {

        this.handler = handler;
        this.permissionListener = permissionListener;
        this.lockdownPolicy = lockdownPolicy;
        this.usageStatsQueue = usageStatsQueue;
        this.messageBus = messageBus;
        this.packageName = packageName;
    }


    public void ensureGranted() {
        if (!handler.isGranted()) {
            usageStatsQueue.onPermissionGranted(permissionListener);
        }
    }

    public void handleOpChanged(final String op, final String eventPackageName) {
        // All three conditions must hold: the same package ignoring case, an op string equal to
        // OPSTR_GET_USAGE_STATS, and a handler that now reports granted. A null eventPackageName
        // fails the first test, so that event is ignored.
        if (packageName.equalsIgnoreCase(eventPackageName) &&
                AppOpsManager.OPSTR_GET_USAGE_STATS.equals(op) && handler.isGranted()) {
            usageStatsQueue.onPermissionRevoked(permissionListener);

            // The message is sent only under lockdown, with no payload.
            if (lockdownPolicy.isLockdownEnabled()) {
                Message2 message = Message2.create(
                        "net.quaritor.mobicontrol.lockdown.FULFILLED_USAGE_STATS_PENDING_ACTION");

                messageBus.sendMessage(message);

                LOG.debug("sent message to signal the usage stats permission is acquired");
            }
        }
    }

    public boolean isPermissionPending() {
        // True only when the soft-blocking flag is off and hard blocking is reported disabled; any
        // other combination means nothing is pending.
        return !lockdownPolicy.isLocalSamsungSoftBlockingEnabled() && lockdownPolicy.isLocalHardBlockingDisabled();
    }

}
