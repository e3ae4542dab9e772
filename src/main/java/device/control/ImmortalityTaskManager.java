/*
 * Message-bus subscriber that runs the persistency task's enable and reset operations on the
 * injected executor. The six listed lifecycle messages can start enablePersistency. A start is
 * skipped if an earlier enable is still running, and happens only for an agent upgrade, for an
 * OS-upgrade or MXMF-ready message while admin is active, or when the agent is configured and
 * admin is active. A wipe message cancels any running enable and submits resetPersistency, which
 * broadcasts resetImmortalityDone when it succeeds. Only the enable future is tracked, in
 * immortalityTask.
 */
package device.control;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import net.quaritor.mobicontrol.admin.AdminContext;

import app.agent.EnrollmentManager;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import executors.ExecutorQualifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class ImmortalityTaskManager {
    private static final Logger logger = LoggerFactory.getLogger(ImmortalityTaskManager.class);

    private final ExecutorService executor;
    private final AdminContext adminContext;
    private final MessageBus messageSender;
    private final PersistencyTask persistencyTask;
    private final EnrollmentManager connectionConfig;
    /**
     * Future of the most recent enable submission; null until the first one. Reset submissions are
     * never stored here.
     */
    private Future immortalityTask;

    @Inject
    public ImmortalityTaskManager(@ExecutorQualifier ExecutorService executor,
                                  AdminContext adminContext,
                                  MessageBus messageSender,
                                  PersistencyTask persistencyTask,
                                  EnrollmentManager connectionConfig) {
        this.executor = executor;
        this.adminContext = adminContext;
        this.messageSender = messageSender;
        this.persistencyTask = persistencyTask;
        this.connectionConfig = connectionConfig;
    }

    private boolean hasRequiredConfig() {
        boolean hasConnectionConfiguration = connectionConfig.isConfigured();
        boolean isAdminActive = adminContext.isAdminActive();

        logger.debug("hasConnectionConfiguration: {}, isAdminActive: {}", hasConnectionConfiguration, isAdminActive);
        // Both conditions are required: enrollment configured and device admin active.
        return hasConnectionConfiguration && isAdminActive;
    }

    private boolean shouldEnablePersistency(Message2 message) {
        // Checked first, so a second trigger message while enabling is in progress starts nothing,
        // even if it would otherwise qualify.
        if (isTaskRunning()) {
            logger.debug("immortality task is already running.");
            return false;
        }

        // An agent upgrade enables persistency regardless of configuration or admin state; the
        // other checks run only if earlier ones fail.
        boolean shouldEnable = "net.quaritor.mobicontrol.AGENT_UPGRADED".equalsIgnoreCase(message.getDestination())
                || isOsUpgradeMessage(message)
                || hasRequiredConfig();

        logger.debug("Should enable persistency? {}", shouldEnable);
        return shouldEnable;
    }

    private boolean isTaskRunning() {
        // Running means a future exists and has not completed; a cancelled future counts as done.
        return !(immortalityTask == null || immortalityTask.isDone());
    }

    private boolean isOsUpgradeMessage(Message2 message) {
        // OS-upgrade and MXMF-ready messages qualify only while admin is active; destinations are
        // compared ignoring case.
        boolean isMessage = ("net.quaritor.mobicontrol.OS_UPGRADE".equalsIgnoreCase(message.getDestination())
                || "net.quaritor.mobicontrol.ZEBRA_MXMF_READY".equalsIgnoreCase(message.getDestination()))
                && adminContext.isAdminActive();
        logger.debug("isOsUpgradeOrMxmfReady [{}]", isMessage);
        return isMessage;
    }

    private void handleEnrollmentMessage(Message2 message2) {
        // Called only after enablePersistency succeeded; it posts ZEBRA_IMMORTALITY_DONE only when
        // the trigger was the enrollment-OK message.
        if ("net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK".equalsIgnoreCase(message2.getDestination())) {
            messageSender.postMessage(Message2.createWithData("net.quaritor.mobicontrol.ZEBRA_IMMORTALITY_DONE", ""));
        }
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.admin.onEnabled"),
            @Subscription("net.quaritor.mobicontrol.AGENT_UPGRADED"),
            @Subscription("net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK"),
            @Subscription("net.quaritor.mobicontrol.agent.mcsetup.set"),
            @Subscription("net.quaritor.mobicontrol.OS_UPGRADE"),
            @Subscription("net.quaritor.mobicontrol.ZEBRA_MXMF_READY")
    })
    public void onPersistenceMessage(final Message2 message) {
        logger.debug("starts processing message {}", message.getDestination());
        if (shouldEnablePersistency(message)) {
            logger.debug("starting immortality task");
            // The future is stored so later trigger messages and the wipe handler can see whether
            // enabling is still in progress.
            immortalityTask = executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        persistencyTask.enablePersistency();
                        handleEnrollmentMessage(message);
                    } catch (ResetFailedException e) {
                        logger.error("Cannot set persistent. ", e);
                    }
                }
            });
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void onWipeMessage(final Message2 message) {
        logger.debug("starts processing message {}", message.getDestination());
        if (isTaskRunning()) {
            logger.debug("immortality task cancelled");
            // cancel(true) interrupts the enable task if it has started; the reset below is
            // submitted either way.
            immortalityTask.cancel(true);
        }

        // The reset future is not kept, so isTaskRunning does not see it, and a later trigger
        // message can start enabling while a reset is still running.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    persistencyTask.resetPersistency();
                    logger.debug("reset immortality done ");
                    messageSender.sendMessage(Message2.create("net.quaritor.mobicontrol.resetImmortalityDone"));

                } catch (ResetFailedException e) {
                    // On failure nothing is sent on the bus, so listeners waiting for
                    // resetImmortalityDone get no reply.
                    logger.error("failed to reset persistent. ", e);
                }
            }
        });
    }
}
