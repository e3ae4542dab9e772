/*
 * Applies the configured time-sync mode and reacts to device-ready and wipe messages. Every entry
 * point queues its work on the injected Pipeline, so callers return at once. The work runs through
 * applyTimeSync, which reads the mode from TimeSyncService, enables sync options and then either
 * syncs from the cache or starts an SNTP worker. The worker is held in the task field, and each
 * apply stops the previous one before anything else.
 */
package app.timesync;

import app.feature.Feature;
import app.feature.FeatureException;
import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import com.google.inject.Inject;

import execution.Pipeline;
import execution.SimpleTask;

import net.quaritor.mobicontrol.MobiControlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class TimeSyncApplier implements Feature {
    private static final Logger LOG = LoggerFactory.getLogger(TimeSyncApplier.class);

    private final TimeSyncService settings;
    private final Pipeline taskRunner;
    private final TimeSyncTaskProvider taskProvider;
    /**
     * Current SNTP worker, or null when none runs; replaced on each SNTP apply and cleared by
     * stopTask.
     */
    private TimeSyncTask task;

    @Inject
    public TimeSyncApplier(TimeSyncService settings, TimeSyncTaskProvider taskProvider, Pipeline taskRunner) {
        this.settings = settings;
        this.taskProvider = taskProvider;
        this.taskRunner = taskRunner;
    }

    /**
     * Static helpers that the anonymous pipeline tasks below call with TimeSyncApplier.this.
     */
    static TimeSyncService getSettings(TimeSyncApplier applier) {
        return applier.settings;
    }

    static void runApply(TimeSyncApplier applier) throws FeatureException {
        applier.applyTimeSync();
    }

    static void stopSync(TimeSyncApplier applier) {
        applier.stopTask();
    }

    private void applyTimeSync() throws FeatureException {
        LOG.info("Applying TimeSync");
        // Stopping first means a re-apply, or a switch away from SNTP, leaves no older worker
        // running.
        stopTask();
        boolean needUndo = false;
        SyncMode syncMode = this.settings.getSettingsState();
        LOG.debug("ServerType={}", syncMode);

        // Any known mode turns sync options on before the switch; needUndo records that so the
        // catch block can turn them back off.
        if (syncMode != SyncMode.UNKNOWN) {
            needUndo = true;
            this.settings.updateSyncOptions(true);
        }

        try {
            switch (syncMode) {
                case SYNC_USING_DS:
                    this.settings.applyAutoTimeZone();
                    this.settings.syncFromCache();
                    this.settings.applyPendingChanges();
                    break;
                case SYNC_USING_SNTP_SERVERS:
                    this.settings.applyAutoTimeZone();
                    startTask();
                    break;
                case UNKNOWN:
                default:
                    break;
            }
        } catch (Exception e) {
            if (needUndo) {
                this.settings.updateSyncOptions(false);
            }

            throw new FeatureException("timesync", e);
        }
    }

    private void startTask() {
        // A fresh task per start, so the provider reads the current intervals and servers from
        // config each time.
        this.task = this.taskProvider.get();
        this.task.start();
    }

    private void stopTask() {
        if (this.task != null) {
            this.task.stop();

            this.task = null;
        }
    }

    @Override
    public void apply() {
        this.taskRunner.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                runApply(TimeSyncApplier.this);
            }
        });
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")})
    public void onDeviceReady(final Message2 message) {
        this.taskRunner.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                // The message's settings are stored first so the apply that follows sees them.
                getSettings(TimeSyncApplier.this).applySettingsCommand(message);
                runApply(TimeSyncApplier.this);
            }
        });
    }

    @Override
    public void rollback() throws FeatureException {
    }

    @Override
    @Subscriptions({@Subscription("net.quaritor.mobicontrol.agentWipe")})
    public void wipe() throws FeatureException {
        // Queued like apply: stops the worker, disables sync options, then pushes the pending
        // changes.
        this.taskRunner.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                stopSync(TimeSyncApplier.this);
                getSettings(TimeSyncApplier.this).updateSyncOptions(false);
                getSettings(TimeSyncApplier.this).applyPendingChanges();
            }
        });
    }
}
