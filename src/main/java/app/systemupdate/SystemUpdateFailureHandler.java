/*
 * Checks, on each post-startup message, whether a system update that was processed before the
 * restart failed to install. SystemUpdatePrefs records that an update was processed, the update
 * file, and the build fingerprint from before the update. If the current build id still equals
 * that fingerprint, the build did not change, so a failure is reported. The report goes to the
 * local log, the event log and the message bus.
 */
package app.systemupdate;

import com.google.inject.Inject;

import app.util2.BuildInformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import comm.messages.LogEventType;

import ds.message.BusMessageFactory;
import ds.message.LogLevel;

import device.sysupdate.SystemUpdatePrefs;

import eventlog.EventLogger;

@Subscriber
public class SystemUpdateFailureHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemUpdateFailureHandler.class);

    private final MessageBus statusReporter;
    private final EventLogger notifier;
    private final SystemUpdatePrefs updateState;
    private final BuildInformation deviceIdProvider;
    private final BusMessageFactory errorBuilder;

    @Inject
    public SystemUpdateFailureHandler(MessageBus statusReporter,
                                      EventLogger notifier,
                                      SystemUpdatePrefs updateState,
                                      BuildInformation deviceIdProvider,
                                      BusMessageFactory errorBuilder) {
        this.statusReporter = statusReporter;
        this.notifier = notifier;
        this.updateState = updateState;
        this.deviceIdProvider = deviceIdProvider;
        this.errorBuilder = errorBuilder;
    }

    private void reportFailure(String failureMessage) {
        LOGGER.error(failureMessage);
        notifier.logError(failureMessage);

        // On the bus the failure is tagged as a DEVICE_ERROR at ERROR level.
        statusReporter.sendMessage(
                errorBuilder.createMessageWithLevel(
                        failureMessage,
                        LogEventType.DEVICE_ERROR,
                        LogLevel.ERROR));
    }

    private void checkPendingUpdate() {
        if (updateState.isProcessed()) {
            // Check whether the update just attempted is still pending.
            if (deviceIdProvider.getBuildId().equals(updateState.getPreviousFingerprint())) {
                String updateFile = updateState.getUpdateFile();
                reportFailure("Failed to install system update from " + updateFile + '.');
            }
            // Reset runs whether or not a failure was reported, so each processed update is
            // checked once and not again on later starts.
            updateState.reset();
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onPostStartup() {
        checkPendingUpdate();
    }
}
