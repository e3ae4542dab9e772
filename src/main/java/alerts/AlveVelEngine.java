/*
 * Drives out-of-contact states from connection changes. After startup or a states refresh it loads
 * the schedules, subscribes to connection-state messages and, on each connected or disconnected
 * message, applies the statuses again. While connected, every loaded state is set INACTIVE and all
 * pending timers are removed. While disconnected, states whose remaining time is used up become
 * ACTIVE at once, and the rest get a timer whose AlveVelAction later sets them ACTIVE.
 * activeSchedules records the schedules this engine installed, so stop removes exactly those, and
 * a second disconnected message does not install them twice.
 */
package alerts;

import app.collection.CollectionScheduler;
import communication.ConnectionController;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.schedule.IntervalSchedule;
import app.schedule.Schedule;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public final class AlveVelEngine implements MessageReceiver {
    private final ConnectionController communicationManager;
    private final StatesProcessor statesProcessor;
    private final AlveVelStatesLoader alveVelStatesStorage;
    private final CollectionScheduler collectionScheduler;
    private final MessageBus messageBus;
    /**
     * Schedules installed with the collection scheduler by applyStatuses. A non-empty list means
     * timers are already running for this disconnection; only stop empties it.
     */
    private final List<Schedule> activeSchedules;
    private static final Logger logger = LoggerFactory.getLogger(AlveVelEngine.class);

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    @Inject
    public AlveVelEngine(ConnectionController communicationManager, StatesProcessor statesProcessor, AlveVelStatesLoader alveVelStatesStorage, CollectionScheduler collectionScheduler, MessageBus messageBus) {
        this.communicationManager = communicationManager;
        this.statesProcessor = statesProcessor;
        this.alveVelStatesStorage = alveVelStatesStorage;
        this.collectionScheduler = collectionScheduler;
        this.messageBus = messageBus;
        this.activeSchedules = new ArrayList<>();
    }

    /**
     * Reloads the schedules on every call, so each run uses the current settings and a remaining
     * interval computed against the current time and the last disconnect time.
     */
    private final void applyStatuses() {
        List<IntervalSchedule> loadedSchedules = this.alveVelStatesStorage.loadSchedules();
        // Connected branch: all loaded states become INACTIVE, then stop removes the timers, so
        // reconnecting before a timer fires keeps the state from turning ACTIVE.
        if (!this.communicationManager.isDisconnected()) {
            for (IntervalSchedule intervalSchedule : loadedSchedules) {
                logger.info("Connected state: out-of-contact-status set to INACTIVE for stateId {}.", intervalSchedule.getId());
                StatesProcessor statesProcessor = this.statesProcessor;
                String id = intervalSchedule.getId();
                statesProcessor.updateStatus(id, StateStatus.INACTIVE);
            }
            stop();
            return;
        }
        // Guards against repeated disconnected messages: running timers keep their original
        // deadlines instead of being reinstalled. When every schedule had already expired, no
        // timer was added, so the list stays empty and a later message applies ACTIVE again.
        if (!this.activeSchedules.isEmpty()) {
            logger.debug("out-of-contact schedules already started.");
            return;
        }
        for (IntervalSchedule intervalSchedule : loadedSchedules) {
            StateStatus stateStatus;
            if (intervalSchedule.getRemainingInterval() <= 0) {
                logger.debug("DISCONNECTED state: out-of-contact-schedule for id {}, status ACTIVE.", intervalSchedule.getId());
                stateStatus = StateStatus.ACTIVE;
            } else {
                logger.debug("DISCONNECTED state: out-of-contact-schedule for id {}, status INACTIVE, remaining interval {} ms", intervalSchedule.getId(), Long.valueOf(intervalSchedule.getRemainingInterval()));
                // Installed under the schedule id, which stop later passes to removeSchedule; the
                // action sets ACTIVE when the remaining time elapses.
                this.collectionScheduler.schedule(intervalSchedule, new AlveVelAction(intervalSchedule, this.statesProcessor));
                this.activeSchedules.add(intervalSchedule);
                // A pending timer means the state has not yet run out of time, so it is reported
                // INACTIVE for now.
                stateStatus = StateStatus.INACTIVE;
            }
            StatesProcessor statesProcessor = this.statesProcessor;
            String id = intervalSchedule.getId();
            statesProcessor.updateStatus(id, stateStatus);
        }
    }

    /**
     * Agent wipe only removes the timers; the connection subscription stays in place.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public final void onAgentWipe() {
        logger.info("AlveVelStatesEngine stopping due to AGENT_WIPE");
        stop();
    }

    /**
     * Startup follows the same path as a configuration refresh.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public final void onPostStartup() {
        onStatesRefresh();
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.STATES_REFRESH_CONFIGURATION"))
    public final void onStatesRefresh() {
        // With no schedules, the engine stops listening to connection changes and removes the
        // timers of the states that are gone.
        if (this.alveVelStatesStorage.loadSchedules().isEmpty()) {
            logger.debug("No out-of-contact schedules found.");
            this.messageBus.unsubscribe("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", this);
            stop();
        } else {
            restart();
        }
    }

    public final void restart() {
        stop();
        start();
    }

    public final void start() {
        // From here on, each connected or disconnected message runs applyStatuses, until
        // onStatesRefresh finds no schedules.
        this.messageBus.subscribe("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", this);
        applyStatuses();
    }

    @Override // app.messagebus.MessageReceiver
    public void receive(Message2 message) {
        String type = message.getType();
        if (type != null) {
            // Only the "disconnected" and "connected" types lead to applyStatuses. Each case
            // confirms the string with equals, and a null type or any other type returns without
            // effect.
            switch (type.hashCode()) {
                case -1381388741:
                    if (!type.equals("disconnected")) {
                        return;
                    }
                    break;
                case -579210487:
                    if (!type.equals("connected")) {
                        return;
                    }
                    break;
                default:
                    return;
            }
            logger.debug("Relevant connection state change received: {}", message.getType());
            applyStatuses();
        }
    }

    /**
     * Removes only the schedules this engine recorded; statuses are left as they are and the
     * subscription is not touched.
     */
    public final void stop() {
        for (Schedule schedule : this.activeSchedules) {
            this.collectionScheduler.removeSchedule(schedule.getId());
        }
        this.activeSchedules.clear();
    }
}
