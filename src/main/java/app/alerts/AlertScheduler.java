/*
 * Keeps the currently loaded alert rules and registers each usable one with the collection
 * scheduler as an AlertRuleEvaluator. reschedule cancels the rules held from the previous load
 * before loading again, so a rule removed from storage still gets cancelled. Two message bus
 * subscriptions drive it: post startup reschedules, and agent wipe cancels the schedules and then
 * clears the stored rules.
 */
package app.alerts;

import com.google.inject.Inject;

import app.collection.CollectionScheduler;

import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import app.script.ScriptStorage;

import app.util2.Preconditions2;

import comm.messages.LogEventType;

import ds.message.BusMessageFactory;
import ds.message.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Schedules alert rules.
 */
@Subscriber
public class AlertScheduler {
    private static final Logger logger = LoggerFactory.getLogger(AlertScheduler.class);

    private final AlertManager alertStorage;
    private final CollectionScheduler collectionScheduler;
    private final MessageBus messageBus;
    private final ScriptStorage eventSource;
    private final BusMessageFactory messageFactory;

    /**
     * Holds the rules from the last load. cancelRules works only on this list, so it should be
     * cancelled before it is replaced.
     */
    private List<AlertRule> rules;

    /*
     * Inputs: messageBus - used to publish messages alertStorage - used to
     * load and clear alert rules in persistent storage
     * collectionScheduler - used to schedule alert rules
     */
    @Inject
    public AlertScheduler(AlertManager alertStorage,
                          MessageBus messageBus,
                          BusMessageFactory messageFactory,
                          CollectionScheduler collectionScheduler,
                          ScriptStorage eventSource) {
        Preconditions2.checkNotNullWithMessage(collectionScheduler, "collectionScheduler should not be null");
        Preconditions2.checkNotNullWithMessage(messageBus, "messageBus should not be null");
        Preconditions2.checkNotNullWithMessage(alertStorage, "alertStorage should not be null");

        this.alertStorage = alertStorage;
        this.messageBus = messageBus;
        this.messageFactory = messageFactory;
        this.collectionScheduler = collectionScheduler;
        this.eventSource = eventSource;
        rules = new ArrayList<>();
    }

    @Subscriptions({ @Subscription("net.quaritor.mobicontrol.agentWipe") })
    protected void onAgentWipe() {
        // Cancelling comes first, while rules still holds the loaded entries. Clearing storage
        // only affects what a later load will find.
        unscheduleRules();
        alertStorage.clear();
    }

    public void cancelRules() {
        for (AlertRule alertRule : rules) {
            if (alertRule.getSchedule() != null) {
                collectionScheduler.cancel(alertRule.getSchedule());
            }
        }
    }

    /**
     * Cancels the schedules held from the last load, then reloads and schedules again. Subclasses
     * extend this to act after the reload.
     */
    public void reschedule(){
        unscheduleRules();
        scheduleRules();
    }

    @Subscriptions({ @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup") })
    protected void onPostStartup() {
        reschedule();
    }

    public void loadAndScheduleRules() {
        // The previous list is dropped here, so its schedules are no longer reachable through
        // cancelRules.
        rules = alertStorage.loadRules();

        // A rule is scheduled only if it passes three checks in order. It needs a schedule and at
        // least one condition, and its expression must evaluate with every condition id set to
        // true.
        for (AlertRule alertRule : rules) {
            if (alertRule.getSchedule() != null) {
                if (alertRule.getConditions() != null && !alertRule.getConditions().isEmpty()) {
                    if (alertRule.isValid()) {
                        collectionScheduler.schedule(alertRule.getSchedule(), new AlertRuleEvaluator(alertRule, messageBus, eventSource));
                    } else {
                        logger.error("Ignoring to schedule alert rule [ruleId={}] with invalid logical expression.", alertRule.getRuleId());
                        // An invalid expression is also published on the message bus as an
                        // error-level custom message, unlike the two skips below that are only
                        // logged at debug level.
                        messageBus.publish(messageFactory.createMessageWithLevel("Invalid logical expression in alert rule",
                                LogEventType.CUSTOM_MESSAGE, LogLevel.ERROR));
                    }
                } else {
                    logger.debug("Ignoring to schedule alert rule [ruleId={}] with no events.", alertRule.getRuleId());
                }
            } else {
                logger.debug("Ignoring to schedule alert rule [ruleId={}] with null schedule.", alertRule.getRuleId());
            }
        }
    }

    public void scheduleRules() {
        loadAndScheduleRules();
    }

    public void unscheduleRules() {
        cancelRules();
    }
}
