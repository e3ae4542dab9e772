/*
 * Runs a device reset later on an injected scheduled executor. The wipe itself is delegated to
 * WipeOperations, and a failed wipe is logged rather than rethrown.
 */
package device.control;

import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceResetScheduler {
    private static final Logger LOG = LoggerFactory.getLogger(DeviceResetScheduler.class);

    private final ScheduledExecutorService executor;
    private final WipeOperations resetter;

    @Inject
    public DeviceResetScheduler(ScheduledExecutorService executor, WipeOperations resetter) {
        this.executor = executor;
        this.resetter = resetter;
    }

    /**
     * Runs on the executor thread, so a DeviceCommandException is logged here because no caller is
     * waiting on the result.
     */
    private void performReset(boolean wipeStorage, boolean wipeInternal) {
        try {
            resetter.applyWipeSettings(wipeStorage, wipeInternal);
        } catch (DeviceCommandException e) {
            LOG.error("Failed to factory reset device", e);
        }
    }

    /**
     * Returns at once; per ScheduledExecutorService, a delay of 0 or less runs the reset as soon
     * as the executor can.
     */
    public void scheduleReset(final boolean wipeStorage, final boolean wipeInternal, final int delaySeconds) {
        executor.schedule(() -> performReset(wipeStorage, wipeInternal), delaySeconds, TimeUnit.SECONDS);
    }

    public boolean isSupported() {
        return resetter.isWorkProfileWipeSupported();
    }
}
