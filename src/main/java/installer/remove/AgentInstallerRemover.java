package installer.remove;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageReceiver;

import execution.Pipeline;
import execution.SimpleTask;

import apps.ApplicationUtils;

/**
 * Base for message receivers that uninstall every installed package matched by the installer
 * matcher. For each message, receive asks the subclass's isRemovalAllowed. If removal is allowed,
 * it queues a pipeline task that walks the installed program list and uninstalls each match.
 * Subclasses choose the subscriptions and the permission rule.
 */
public abstract class AgentInstallerRemover implements MessageReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(AgentInstallerRemover.class);

    private final ApplicationService applicationService;
    private final ApplicationInstallationService installationService;
    private final Pipeline taskRunner;

    @Inject
    public AgentInstallerRemover(ApplicationService applicationService,
                                 ApplicationInstallationService installationService,
                                 Pipeline taskRunner) {
        this.applicationService = applicationService;
        this.installationService = installationService;
        this.taskRunner = taskRunner;
    }

    /**
     * The method is synchronized, so runs queued by several messages execute one at a time on this
     * instance.
     */
    private synchronized void removeInstallers() {
        LOG.debug("- begin");
        try {
            for (String pkg : applicationService.getInstalledPrograms()) {
                if (ApplicationUtils.InstallerMatchers.instance.matches(pkg)) {
                    LOG.info(" Removing agent installer {pkg={}} ..", pkg);
                    installationService.uninstallApplication(pkg);
                }
            }
        } catch (ApplicationServiceException e) {
            LOG.error("- error!", e);
        }
        LOG.debug("- end");
    }

    @Override
    public void receive(Message2 message) {
        LOG.debug("- begin - message: {}", message.toString());
        // The permission check runs on the thread that delivers the message, while the removal
        // itself runs later on the pipeline.
        if (isRemovalAllowed()) {
            LOG.debug("$[run] - begin");
            taskRunner.execute(new SimpleTask<Object, Throwable>() {
                @Override
                protected void executeInternal() {
                    runRemoval(AgentInstallerRemover.this);
                }
            });
            LOG.debug("$[run] - end");
        } else {
            LOG.debug("$[run] - device is not admin so it can not remove installer");
        }
        LOG.debug("- end");
    }

    protected abstract boolean isRemovalAllowed();

    /**
     * The anonymous task calls this static helper to reach the private removeInstallers.
     */
    static void runRemoval(AgentInstallerRemover agentInstallerRemover) {
        agentInstallerRemover.removeInstallers();
    }
}
