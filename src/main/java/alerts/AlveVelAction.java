/*
 * Marks an out-of-contact state ACTIVE when its interval schedule fires. The scheduler calls
 * onTriggered, which passes the schedule's id to the states processor as the state id; onRemoved
 * only logs. The action keeps the schedule it was installed with, so the same id is used for
 * logging and for the status update.
 */
package alerts;

import app.schedule.Installable;
import app.schedule.Schedule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AlveVelAction implements Installable {
    private final Schedule schedule;
    private final StatesProcessor statesProcessor;
    private static final Logger logger = LoggerFactory.getLogger(AlveVelAction.class);

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    public AlveVelAction(Schedule schedule, StatesProcessor statesProcessor) {
        this.schedule = schedule;
        this.statesProcessor = statesProcessor;
    }

    public final Schedule getSchedule() {
        return this.schedule;
    }

    public final StatesProcessor getStatesProcessor() {
        return this.statesProcessor;
    }

    @Override // app.schedule.Installable
    public void onRemoved() {
        logger.debug("Removing out-of-contact action for stateId {}", this.schedule.getId());
    }

    /**
     * Only ACTIVE is set here; the engine sets INACTIVE itself when the device reconnects or while
     * a timer is still pending.
     */
    @Override // app.schedule.Installable
    public void onTriggered() {
        logger.info("out-of-contact-status ACTIVE for stateId {}.", this.schedule.getId());
        StatesProcessor statesProcessor = this.statesProcessor;
        String id = this.schedule.getId();
        statesProcessor.updateStatus(id, StateStatus.ACTIVE);
    }
}
