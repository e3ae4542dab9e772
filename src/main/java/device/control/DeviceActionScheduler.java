/*
 * Runs reboot, shutdown and screen-lock actions on the device; reboot and shutdown run after a
 * delay on the injected ScheduledExecutorService. A reboot first sends a disconnect message on the
 * bus and then calls DeviceActions.reboot2; a shutdown goes through DeviceShutdown. A failure of
 * either is logged and reported on the bus as a device-error event with text looked up by string
 * key, so callers of the schedule methods get no result or exception. Lock returns its outcome
 * directly.
 */
package device.control;

import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;
import app.control.MessageType;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import strings.StringRetriever;
import strings.StringKey;

public class DeviceActionScheduler {
    private static final Logger LOG = LoggerFactory.getLogger(DeviceActionScheduler.class);

    private final ScheduledExecutorService executor;
    private final DeviceActions powerController;
    private final DeviceShutdown shutdowner;
    private final MessageBus messenger;
    private final StringRetriever resourceProvider;
    private final BusMessageFactory messageFactory;


    @Inject
    public DeviceActionScheduler(ScheduledExecutorService executor, DeviceActions powerController, DeviceShutdown shutdowner,
                                 MessageBus messenger, StringRetriever resourceProvider, BusMessageFactory messageFactory) {
        this.executor = executor;
        this.powerController = powerController;
        this.shutdowner = shutdowner;
        this.messenger = messenger;
        this.resourceProvider = resourceProvider;
        this.messageFactory = messageFactory;
    }

    /**
     * Returning the Boolean makes the scheduled lambda a Callable.
     */
    private Boolean callRebootDevice(String reason) throws Exception {
        return this.rebootDevice(reason);
    }

    private void shutdownDevice() {
        try {
            this.shutdowner.shutdown();
        } catch (ShutdownException e) {
            LOG.error("Failed to shutdown device", e);
            this.messenger.sendMessage(this.messageFactory.createMessageWithLevel(
                    this.resourceProvider.getString(StringKey.ERROR_SHUTDOWN_DEVICE), LogEventType.DEVICE_ERROR, LogLevel.ERROR));
        }

    }

    private boolean rebootDevice(String reason) {
        boolean success = false;
        try {
            // The disconnect goes out before the reboot call, so it is sent even when the reboot
            // then fails.
            this.messenger.sendMessage(MessageType.DISCONNECT.asMessage());
            this.powerController.reboot2(reason);
            success = true;
        } catch (DeviceActionException e) {
            LOG.error("Failed to reboot device", e);
            this.messenger.sendMessage(this.messageFactory.createMessageWithLevel(
                    this.resourceProvider.getString(StringKey.ERROR_REBOOTING_DEVICE), LogEventType.DEVICE_ERROR, LogLevel.ERROR));
        }

        return success;
    }

    /**
     * Reports whether the bound DeviceActions supports rebooting; scheduleReboot does not check
     * this itself.
     */
    public boolean canReboot() {
        return this.powerController.isSupported();
    }

    /**
     * Returns false after logging when lockScreen throws DeviceActionException; lock failures send
     * no bus message.
     */
    public boolean lockDevice() {
        boolean locked = false;
        try {
            this.powerController.lockScreen();
            locked = true;
        } catch (DeviceActionException e) {
            LOG.error("Failed to lock device", e);
        }

        return locked;
    }

    /**
     * Delay is in seconds, and a delay of zero or less runs as soon as the executor can. The
     * returned future is not kept, so the boolean result is not read.
     */
    public void scheduleReboot(final String reason, int delaySeconds) {
        executor.schedule(() -> callRebootDevice(reason), (long) delaySeconds, TimeUnit.SECONDS);
    }

    public void scheduleShutdown(int delaySeconds) {
        // Runnable form, since shutdownDevice returns nothing.
        executor.schedule(() -> {
            shutdownDevice();
        }, (long) delaySeconds, TimeUnit.SECONDS);
    }

}
