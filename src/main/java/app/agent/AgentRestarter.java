/*
 * Restarts the agent process through System.exit, either after a fixed delay or once no work is
 * left. requestRestart sets a pending flag and checks at once. If pending actions, the execution
 * pipeline or the legacy script executor is still busy, the restart waits until one of the three
 * idle messages arrives and onIdle checks all three again. Both synchronized methods share this
 * object's lock, so setting the flag and checking do not interleave.
 */
package app.agent;

import com.google.inject.Inject;
import com.google.inject.Provider;

import execution.Pipeline;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.PendingActionDao;
import app.script.LegacyScriptExecutor;
import app.uri.Scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class AgentRestarter {
    private static final Logger LOG = LoggerFactory.getLogger(AgentRestarter.class);

    // Stack depth of the method that called into this class
    private static final int CALLER_STACK_INDEX = 4;

    private final Scheduler scheduler;

    private final Pipeline pipeline;
    private final PendingActionDao pendingActions;
    private final Provider<LegacyScriptExecutor> legacyExecutor;

    /**
     * Set by requestRestart and never cleared; once it is true, every idle message triggers a new
     * check.
     */
    private boolean restartPending;

    @Inject
    public AgentRestarter(Scheduler scheduler,
                          Pipeline pipeline,
                          PendingActionDao pendingActions,
                          Provider<LegacyScriptExecutor> legacyExecutor) {
        this.scheduler = scheduler;
        this.pipeline = pipeline;
        this.pendingActions = pendingActions;
        this.legacyExecutor = legacyExecutor;
    }

    /**
     * Only logs. The fixed index assumes a public method of this class calls it directly, so an
     * extra call layer in between logs the wrong frame.
     */
    private static void logCaller() {
        LOG.debug("caller: {}", Thread.currentThread().getStackTrace()[CALLER_STACK_INDEX]);
    }

    private void restartIfIdle() {
        boolean pendingActionsEmpty = pendingActions.getAll().isEmpty();
        boolean executionPipelineEmpty = pipeline.isIdle();
        boolean legacyExecutorEmpty = legacyExecutor.get().isIdle();
        LOG.debug("isWaitingForAgentRestart {}, pendingActionsEmpty {}, executionPipelineEmpty {}, legacyExecutorEmpty {}",
                restartPending, pendingActionsEmpty, executionPipelineEmpty, legacyExecutorEmpty);
        // All three must be idle at the same moment; one busy source defers the restart to a later
        // idle message.
        if (pendingActionsEmpty && executionPipelineEmpty && legacyExecutorEmpty) {
            restartAgent();
            return;
        }
        LOG.debug("Agent restart conditions are not met. Delaying restart...");
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.PIPELINE_IDLE"),
            @Subscription("net.quaritor.mobicontrol.LEGACY_SCRIPT_EXECUTOR_IDLE_EXECUTOR_SERVICE"),
            @Subscription("net.quaritor.mobicontrol.PENDING_ACTION_EMPTY")})
    private synchronized void onIdle() {
        if (restartPending) {
            restartIfIdle();
        }
    }

    public void restartAgent() {
        logCaller();
        LOG.warn("restarting agent");
        // Ends the process, so nothing after this call runs.
        System.exit(0);
    }

    /**
     * Restarts after the delay without checking whether any work is still pending.
     */
    public void scheduleRestart(long delayMs) {
        logCaller();
        scheduler.postDelayed(new Runnable() {
            @Override
            public void run() {
                restartAgent();
            }
        }, delayMs);
    }

    public synchronized void requestRestart() {
        logCaller();
        restartPending = true;
        restartIfIdle();
    }
}
