/*
 * Enrollment step that applies a time zone taken from the head of the parameter queue. send polls
 * a zone id and then a zone name and hands both to the time-sync service. It records the outcome
 * in the log registry and finishes synchronously through the callback: success if no exception is
 * thrown, otherwise a temporary error that names the zone.
 */
package app.enrollment5;

import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.timesync.TimeSyncService;

import app.events2.ActionListener;
import app.events2.EnrollmentEnvironment;
import app.events2.FailureType;
import app.events2.TransientStore;

import app.logging.LogEntry;
import app.logging.LogRegistry;

import eventlog.EventLogger;

import strings.StringRetriever;
import strings.StringKey;

public class TimeZoneSettingTask extends BaseTask {
    private static final Logger LOG = LoggerFactory.getLogger(TimeZoneSettingTask.class);

    private final StringRetriever messageFactory;
    private final TimeSyncService timeZoneService;

    public TimeZoneSettingTask(EventLogger eventLogger, TimeSyncService timeZoneService, StringRetriever messageFactory) {
        super(eventLogger);
        this.timeZoneService = timeZoneService;
        this.messageFactory = messageFactory;
    }

    /**
     * Formats the same message twice, once for the event log and once for the listener. The id
     * argument receives the zone name from setTimeZone.
     */
    private void onTimeZoneFailure(ActionListener callback, String id) {
        LOG.info("Failed to change time zone");
        reportFailure(messageFactory.getFormattedString(StringKey.DEVICE_FAILED_UPDATE_TIME_ZONE, id));
        callback.onError(FailureType.TEMPORARY, messageFactory.getFormattedString(StringKey.DEVICE_FAILED_UPDATE_TIME_ZONE, id));
    }

    private static void onTimeZoneSuccess(ActionListener callback) {
        LOG.info("Time zone changed");
        callback.onSuccess();
    }

    private void setTimeZone(Queue<String> parameters, ActionListener callback) {
        // The order of the polls matters: the first entry is the id and the second is the name. A
        // short queue yields null for the missing entries, and those nulls are passed on to the
        // service unchanged.
        final String zoneId = parameters.poll();
        final String zoneName = parameters.poll();
        try {
            timeZoneService.applyTimeZone(zoneId, zoneName);
            LogRegistry.register(new LogEntry("SetTimeZone", Boolean.TRUE));
            onTimeZoneSuccess(callback);
        } catch (Exception e) {
            // The catch covers the whole try block, so an exception from the registry or from the
            // success callback also ends up here after the zone was applied.
            LOG.error("failed time zone setting", e);
            LogRegistry.register(new LogEntry("SetTimeZone", Boolean.FALSE));
            // The zone name, not the id, is what appears in the failure message.
            onTimeZoneFailure(callback, zoneName);
        }
    }

    @Override
    public void send(Queue<String> parameters, TransientStore transientStore, ActionListener callback, EnrollmentEnvironment enrollmentEnvironment) {
        LOG.debug("start time zone setting");
        setTimeZone(parameters, callback);
    }
}
