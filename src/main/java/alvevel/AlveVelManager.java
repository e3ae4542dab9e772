package alvevel;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base of the object, which is responsible for handling the OOC policy. The class is abstract and assumes that the subclass implements the following:
 * <p>
 * - scheduling the start of alarms - cancelling the alarms - registering the broadcast receiver,
 * necessary for handling the schedules - unregistering the receiver - reporting the current time, used for the computation of the scheduling moments
 */
public abstract class AlveVelManager {
    private static final Logger LOG = LoggerFactory.getLogger(AlveVelManager.class);
    public static final long ONE_MINUTE_MILLIS = 1 * 60000;
    private AlveVelPolicy policy;

    /**
     * Computes the moment of time, at which the alarm should be initiated. If the timer is not resumable, the alarm should be started after the configured time interval; otherwise the following strategy
     * is used:
     * <p>
     * <ul>
     *     <li>if the time elapsed from the very last connection of agent and the moment of scheduling the alarms is <b>greater</b>
     *     <b>or equal</b> then the value, specified in the configured interval / policy, the alarm
     *     should be started 1 minute further from the current moment of time</li>
     *     <li>otherwise, the alarm should <b>still be</b> started after the expiry of corresponding time interval, but counted from
     *     the very last moment, at which the agent was connected.</li>
     * </ul>
     * @param oocAction the action, which alarm is scheduled
     * @param lastConnectedTime when the agent was connected for the last time
     * @param isResumable is agent timer resumable algorithm enabled?
     * @return the moment of time, in terms of {@link #currentTime()}, at which the alarm should go off
     */
    long computeAlarmTime(AlveVelAction oocAction, long lastConnectedTime, boolean isResumable) {
        // The max disconnect time is in minutes. The disconnected span uses the wall clock, while
        // the result is counted from currentTime(). Example with a 30 minute limit (1800000 ms),
        // resumable: disconnected 10 minutes ago fires 20 minutes from now; disconnected 40
        // minutes ago fires 1 minute from now. Not resumable: always 30 minutes from now.
        long alarmPeriod = oocAction.getMaxDisconnectTime() * ONE_MINUTE_MILLIS;
        long when;
        long disconnectedTime = System.currentTimeMillis() - lastConnectedTime;
        if (disconnectedTime < alarmPeriod && isResumable) {
            when = currentTime() + alarmPeriod - disconnectedTime;
            LOG.debug("Applying OOC after {} mS", alarmPeriod - disconnectedTime);
        } else if (disconnectedTime >= alarmPeriod && isResumable) {
            when = currentTime() + ONE_MINUTE_MILLIS;
            LOG.debug("Applying OOC after 60S");
        } else {
            LOG.debug("Applying OOC with shouldOocTimerResume=false");
            when = currentTime() + alarmPeriod;
        }
        return when;
    }

    public abstract void scheduleAlarms(List<AlveVelAction> actions, long lastConnectedTime, boolean isResumable);

    protected abstract void cancelAlarm(int alarmId);

    public abstract long currentTime();

    protected abstract void registerReceiver(int alarmNumber);

    protected abstract void unregisterReceiver();

    AlveVelPolicy getPolicy() {
        return policy;
    }

    public synchronized void start(AlveVelPolicy policy, long lastConnectedTime, boolean isResumable) {
        // Stopping first cancels the previous policy's alarms, using its own action count, before
        // new ones are set.
        stop();
        LOG.debug("Start");
        // The action list must be non-null. The policy is stored before scheduling because the
        // alarm intents read script names from it. An empty policy is never stored, so stop() then
        // does nothing.
        if (!policy.getActions().isEmpty()) {
            // stores the policy to implement the control
            this.policy = policy;
            // start the algorithm
            scheduleAlarms(policy.getActions(), lastConnectedTime, isResumable);
        }
        LOG.debug("End");
    }

    /**
     * Cancels the alarms, that correspond to the OOC policy actions and shuts down the receiver
     */
    public synchronized void stop() {
        if (policy == null || policy.getActions().isEmpty()) {
            return;
        }

        LOG.debug("Stopping the alarm manager..");
        // unregister the receiver
        unregisterReceiver();
        // cancel all the pending alarms
        int count = policy.getActions().size();
        // Alarm ids are the indexes 0..count-1 used when scheduling.
        for (int i = 0; i < count; i++) {
            LOG.debug("AlveVelAlarmManager: cancelling the alarm {}", i);
            cancelAlarm(i);
        }
        // Clearing the policy makes a second stop() a no-op.
        policy = null;
    }
}
