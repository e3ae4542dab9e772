/*
 * Reports the outcome of Wi-Fi configuration operations. notifyConfigResult treats a non-negative
 * result as success and writes a localised line to the logger. While enabled, it also writes that
 * line to the event log. It then always sends a settings-changed bus message with the SSID and
 * result, keyed by the operation name. Failed adds and updates also post a device-error message.
 * enable and disable gate only the event-log writes; both bus messages go out regardless.
 */
package wifi;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ds.message.BusMessageFactory;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import strings.StringKey;
import strings.StringRetriever;
import comm.messages.LogEventType;
import eventlog.EventLogger;

/**
 * WiFi state's change event reporter.
 */
public class WifiEventReporter {
    private static final Logger logger = LoggerFactory.getLogger(WifiEventReporter.class);

    private final EventLogger eventLogger;
    private final MessageBus eventBus;
    private final StringRetriever stringResolver;
    private final BusMessageFactory errorFactory;

    /**
     * Declared volatile so a disable on one thread is seen by reporting on another.
     */
    private volatile boolean enabled = true;

    @Inject
    public WifiEventReporter(EventLogger eventLogger,
                             MessageBus eventBus,
                             StringRetriever stringResolver,
                             BusMessageFactory errorFactory) {
        this.eventLogger = eventLogger;
        this.eventBus = eventBus;
        this.stringResolver = stringResolver;
        this.errorFactory = errorFactory;
    }

    /**
     * Disables event reporting.
     */
    public void disable() {
        enabled = false;
    }

    /**
     * Notifies about configuration change result.
     *
     * @param operation Operation performed.
     * @param ssid      SSID.
     * @param result    Operation result
     */
    public void notifyConfigResult(final WifiOperation operation, final String ssid, final int result) {
        // A result of 0, such as a new network id, counts as success, while -1 or -2 counts as
        // failure.
        final boolean isSuccess = (result >= 0);
        if (isSuccess) {
            logSuccess(ssid);
        } else {
            logFailure(ssid, operation, result);
        }
        // The bundle carries the keys "SSID" and "result" for bus listeners.
        final MessageBundle messageBundle = new MessageBundle();
        messageBundle.putString("SSID", ssid);
        messageBundle.putInt("result", result);

        final Message2 message = Message2.create(
                "net.quaritor.mobicontrol.wifi.settings_changed", operation.name(), messageBundle);
        eventBus.sendMessage(message);
    }

    /**
     * Enables event reporting.
     */
    public void enable() {
        enabled = true;
    }

    protected void logFailure(String ssid, WifiOperation operation, int result) {
        final String msg = stringResolver.getString(StringKey.STR_EVENTLOG_ACTION_WIFI_FAIL, ssid);
        logger.info(msg);
        // Only the event-log write depends on enabled; the logger line and the error message below
        // do not.
        if (enabled) {
            eventLogger.logError(msg);
        }
        if (result < 0) {
            // Only add and update post an error message. For WIFI_ADD and SSID Office, the message
            // is "General failure while adding WiFi config {SSID=Office}".
            if (operation == WifiOperation.WIFI_ADD || operation == WifiOperation.WIFI_UPDATE) {
                final String verb = (operation == WifiOperation.WIFI_ADD) ? "adding" : "updating";
                final String errMsg = String.format("General failure while %s WiFi config {SSID=%s}", verb, ssid);
                eventBus.postMessage(errorFactory.createMessage(errMsg, LogEventType.DEVICE_ERROR));
            }
        }
    }

    protected void logSuccess(String ssid) {
        final String msg = stringResolver.getString(StringKey.STR_EVENTLOG_ACTION_WIFI, ssid);
        logger.info(msg);
        if (enabled) {
            eventLogger.logInfo(msg);
        }
    }
}
