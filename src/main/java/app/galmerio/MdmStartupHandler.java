/*
 * Message-bus subscriber that may turn on ELM detection and schedule an agent restart, either
 * after startup when enrollment is not configured or after any agent wipe. checkAndRun continues
 * only while the detection flag is off and the resolved MDM is not INCOMPATIBLE. It then queues a
 * pipeline task that sets the flag and asks AgentRestarter to restart after DEFERRED_CHECK_DELAY.
 */
package app.galmerio;

import com.google.inject.Inject;

import app.agent.AgentRestarter;
import app.agent.EnrollmentManager;
import execution.Pipeline;
import execution.SimpleTask;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.policy.DeviceModel2;

@Subscriber
public class MdmStartupHandler {

    private static final int DEFERRED_CHECK_DELAY = 100;

    private final EnrollmentManager enrollmentManager;
    private final MdmResolver mdmResolver;
    private final Pipeline pipeline;
    private final AgentRestarter agentRestarter;
    private final ElmDetectionChecker elmDetectionChecker;

    @Inject
    public MdmStartupHandler(EnrollmentManager enrollmentManager, MdmResolver mdmResolver,
                             Pipeline pipeline, AgentRestarter agentRestarter,
                             ElmDetectionChecker elmDetectionChecker) {
        this.enrollmentManager = enrollmentManager;
        this.mdmResolver = mdmResolver;
        this.pipeline = pipeline;
        this.agentRestarter = agentRestarter;
        this.elmDetectionChecker = elmDetectionChecker;
    }

    static void runDeferredCheck(final MdmStartupHandler mdmStartupHandler) {
        mdmStartupHandler.performStartupCheck();
    }

    private boolean isMdmActive() {
        return enrollmentManager.isConfigured();
    }

    private boolean isCompatible() {
        final DeviceModel2 mdm = mdmResolver.resolveMdm();
        return DeviceModel2.INCOMPATIBLE != mdm;
    }

    private void performStartupCheck() {
        // The flag is set before the restart, so later events find it on and checkAndRun does
        // nothing until something clears it.
        elmDetectionChecker.setDetectionEnabled(true);
        agentRestarter.scheduleRestart(DEFERRED_CHECK_DELAY);
    }

    private void scheduleDeferredCheck() {
        // The check runs as a pipeline task rather than inline in the bus callback.
        pipeline.execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                runDeferredCheck(MdmStartupHandler.this);
            }
        });

    }

    public void checkAndRun() {
        // The flag is tested first, so MdmResolver is consulted only while detection is off.
        if (!elmDetectionChecker.isDetectionEnabled() && isCompatible()) {
            scheduleDeferredCheck();
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onPostStartup() {
        // A configured enrollment skips the check on startup, whereas onPostAgentWipe runs it
        // regardless of enrollment.
        if (!isMdmActive()) {
            checkAndRun();
        }
    }

    @Subscriptions(@Subscription("net.sotimobicontrol.POST_AGENT_WIPE"))
    public void onPostAgentWipe() {
        checkAndRun();
    }
}
