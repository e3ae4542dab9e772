/*
 * Extends the alert scheduler so that each reschedule also pushes the stored alert definitions to
 * the event logging service under the "Alert" name.
 */
package app.alerts;

import com.google.inject.Inject;

import app.collection.CollectionScheduler;

import app.messagebus.MessageBus;
import app.messagebus.Subscriber;

import app.script.ScriptStorage;

import afw.cope.CopeService;
import afw.cope.SettingsUtils;

import ds.message.BusMessageFactory;

/*
 * Schedules alert rules and reports the alert definitions after rescheduling.
 */
@Subscriber
public class AlertSchedulerWithEvents extends AlertScheduler {
    /**
     * The same AlertManager instance given to the parent, kept here for reading definitions.
     */
    private final AlertManager alertManager;
    private final CopeService eventLogger;

    @Inject
    public AlertSchedulerWithEvents(AlertManager alertStorage,
                                    MessageBus messageBus,
                                    BusMessageFactory messageFactory,
                                    CollectionScheduler collectionScheduler,
                                    ScriptStorage eventSource,
                                    CopeService eventLogger) {
        super(alertStorage, messageBus, messageFactory, collectionScheduler, eventSource);
        this.alertManager = alertStorage;
        this.eventLogger = eventLogger;
    }

    @Override
    public void reschedule() {
        // This call must come first. getDefinitions reads the catalog that the reload inside
        // super.reschedule fills, and before the first load there is none.
        super.reschedule();
        SettingsUtils.replaceSettings(eventLogger, AlertManager.ALERT_TYPE, alertManager.getDefinitions());
    }
}
