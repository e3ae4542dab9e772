/*
 * Script command that switches a periodic online-heartbeat log on or off. execute reads a toggle
 * argument and an optional interval in minutes. Enable saves the flag and interval in
 * AgentOnlineHeartbeatStorage and starts an IntervalTimer whose callback logs the elapsed time and
 * notes a server disconnect. Disable stops the timer and clears storage. The timer reference is
 * the only mutable state, and every start cancels the previous timer first, so at most one runs.
 * After startup the saved setting restarts the timer, and an agent-wipe message cancels it and
 * clears storage.
 */
package device.control;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.timer.IntervalTimer;
import app.timer.TimerFactory;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import communication.ConnectionController;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

@Subscriber
public final class AgentOnlineHeartbeatCommand implements CommandRunner {

    public static final String COMMAND_NAME = "agent_online_heartbeat";
    /**
     * Used when the interval argument is missing or is not a whole number; parseIntervalMillis
     * converts it to milliseconds.
     */
    public static final long DEFAULT_INTERVAL_MINUTES = 15L;
    private static final String TOGGLE_ENABLE = "enable";
    private static final String TOGGLE_DISABLE = "disable";
    private static final int MIN_ARGUMENT_COUNT = 1;

    public static final HeartbeatCompanion COMPANION = new HeartbeatCompanion();
    private static final Logger LOG = LoggerFactory.getLogger(AgentOnlineHeartbeatCommand.class);

    /**
     * Null when no heartbeat is running; set on each start and cleared by cancelTimer.
     */
    private IntervalTimer heartbeatTimer;
    private final TimerFactory timerFactory;
    private final ConnectionController communicationManager;
    private final AgentOnlineHeartbeatStorage heartbeatStorage;

    @Inject
    public AgentOnlineHeartbeatCommand(TimerFactory timerFactory, ConnectionController communicationManager, AgentOnlineHeartbeatStorage agentOnlineHeartbeatStorage) {
        this.timerFactory = timerFactory;
        this.communicationManager = communicationManager;
        this.heartbeatStorage = agentOnlineHeartbeatStorage;
    }

    /**
     * Stops any running timer and drops the reference, so a second cancel does nothing.
     */
    private final void cancelTimer() {
        IntervalTimer timer = this.heartbeatTimer;
        if (timer != null) {
            timer.stop();
        }

        this.heartbeatTimer = null;
    }

    private final void startTimer(long intervalMillis) {
        // The callback gets the elapsed milliseconds; the null check below keeps start from
        // running on a missing timer.
        this.heartbeatTimer = this.timerFactory.createTimer(new LogHeartbeatCallback(this), 0L, intervalMillis);
        IntervalTimer timer = this.heartbeatTimer;
        if (timer != null) {
            timer.start();
        }

    }

    /**
     * Reads the optional second argument as minutes and returns milliseconds. A missing value, a
     * non-numeric value or one with spaces falls back to 15 minutes. For example, "30" gives
     * 1,800,000 ms and "abc" gives 900,000 ms.
     */
    private final long parseIntervalMillis(String[] arguments) {

        Long intervalArg;
        String rawInterval;
        if ((rawInterval = ArraysKt.getOrNull(arguments, Argument.INTERVAL.getIndex())) != null) {
            intervalArg = StringsKt.toLongOrNull(rawInterval);
        } else {
            intervalArg = null;
        }

        return TimeUnit.MINUTES.toMillis(intervalArg != null ? (long) intervalArg : DEFAULT_INTERVAL_MINUTES);
    }

    /**
     * Timer callback: logs the elapsed time in whole minutes plus the raw milliseconds, and adds a
     * second line when the connection controller reports a disconnect.
     */
    private final void logAgentOnlineHeartbeat(long elapsedMillis) {
        LOG.error("Agent Online Heartbeat Check. {} minutes have passed. Raw value = {}ms", TimeUnit.MILLISECONDS.toMinutes(elapsedMillis), Long.valueOf(elapsedMillis));
        if (this.communicationManager.isDisconnected()) {
            LOG.error("NOTE: Agent is currently not connected to Server");
        }

    }

    @Override
    public ScriptResult execute(String[] arguments) {
        ScriptResult result;

        // The toggle at index 0 is required; the interval at index 1 is optional.
        if (arguments.length < 1) {
            LOG.error("Incorrect number of arguments provided Agent Online Heartbeat Command. Skipping...");
            return ScriptResult.FAILED;
        } else {
            String rawToggle = arguments[Argument.TOGGLE.getIndex()];
            // Trimming and lower-casing with Locale.ROOT makes " Enable " match whatever the
            // device locale is.
            String toggleArg = StringsKt.trim((CharSequence) rawToggle).toString().toLowerCase(Locale.ROOT);
            if (toggleArg.equals("enable")) {
                LOG.debug("Scheduling new Agent online heartbeat");
                long interval = this.parseIntervalMillis(arguments);
                // Cancelling before saving and starting replaces any running heartbeat, so
                // repeated enable calls never leave two timers.
                this.cancelTimer();
                this.heartbeatStorage.setEnabled(true);
                this.heartbeatStorage.setInterval(interval);
                this.startTimer(interval);
                result = ScriptResult.OK;
            } else if (toggleArg.equals("disable")) {
                LOG.debug("Cancelling Agent online heartbeat");
                this.cancelTimer();
                // clear deletes the whole settings section, so isEnabled reads false on the next
                // startup and no timer is recreated.
                this.heartbeatStorage.clear();
                result = ScriptResult.OK;
            } else {
                LOG.debug("Incorrect value provided for toggle. Skipping...");
                result = ScriptResult.FAILED;
            }

            return result;
        }
    }

    /**
     * The timer field lives only in memory, so after startup the saved flag and interval are used
     * to recreate it.
     */
    @Subscriptions({@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")})
    public final void restartAfterStartup() {
        if (this.heartbeatStorage.isEnabled()) {
            LOG.debug("Agent Online Heartbeat Timer was previously enabled. Restarting Timer...");
            this.cancelTimer();
            this.startTimer(this.heartbeatStorage.getInterval());
        }
    }

    @Subscriptions({@Subscription("net.sotimobicontrol.POST_AGENT_WIPE")})
    public final void onAgentWipe() {
        this.cancelTimer();
        this.heartbeatStorage.clear();
    }

    /**
     * Function reference adapter, bound to one command instance, that lets the timer call the
     * private logAgentOnlineHeartbeat with a long.
     */
    static final class LogHeartbeatCallback extends FunctionReferenceImpl implements Function1 {

        LogHeartbeatCallback(Object receiver) {
            super(1, receiver, AgentOnlineHeartbeatCommand.class, "logAgentOnlineHeartbeat", "logAgentOnlineHeartbeat(J)V", 0);
        }

        @Override
        public Object invoke(Object elapsedMillis) {
            // Unboxes the Number argument and returns Unit, because a Function1 must return a
            // value.
            this.invoke(((Number) elapsedMillis).longValue());
            return Unit.INSTANCE;
        }

        public final void invoke(long elapsedMillis) {
            ((AgentOnlineHeartbeatCommand) this.receiver).logAgentOnlineHeartbeat(elapsedMillis);
        }
    }

    /**
     * Empty holder exposed as COMPANION; it has no members.
     */
    public static final class HeartbeatCompanion {
        private HeartbeatCompanion() {
        }
    }

    /**
     * Argument positions: the toggle at 0 and the interval in minutes at 1.
     */
    private static enum Argument {
        TOGGLE(0),
        INTERVAL(1);

        private final int index;

        private Argument(int index) {
            this.index = index;
        }

        public final int getIndex() {
            return this.index;
        }
    }
}
