/*
 * Treats the wipe and silent-disable messages the same way, and does nothing when admin is not
 * active. While the pipeline is busy, removal is deferred by setting a flag that the next
 * PIPELINE_IDLE message acts on.
 */
package net.quaritor.mobicontrol.admin;

import android.annotation.SuppressLint;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import execution.Pipeline;

/**
 * Disables device admin after agent wipe, once the execution pipeline is idle
 */
@Subscriber
@Singleton
class PostAgentWipeListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(PostAgentWipeListener.class);

    private final DeviceAdministrationManager deviceAdministrationManager;
    private final Pipeline executionPipeline;
    /**
     * Set when a disable was deferred. It is cleared only after disableAdmin succeeds, so a failed
     * deferred attempt is retried on the next idle message.
     */
    private boolean isPendingAdminRemoval;

    @Inject
    protected PostAgentWipeListener(DeviceAdministrationManager deviceAdministrationManager, Pipeline executionPipeline) {
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.executionPipeline = executionPipeline;
        this.isPendingAdminRemoval = false;
    }

    private void disableAdminOnAgent() {
        try {
            LOGGER.info("Disabling device admin ..");
            deviceAdministrationManager.disableAdmin();
            isPendingAdminRemoval = false;
        } catch (DeviceAdminException e) {
            LOGGER.error("Error disabling admin mode", e);
        }
    }

    public boolean isPendingAdminRemoval() {
        return isPendingAdminRemoval;
    }

    @Subscriptions(value = {
            @Subscription("net.sotimobicontrol.POST_AGENT_WIPE"),
            @Subscription("net.sotimobicontrol.admin.DISABLE_ADMIN_SILENT")
    })
    @SuppressLint("VisibleForTests")
    protected void onAgentWiped() {
        // For example, if a wipe arrives while a job runs, the flag is set, and admin is disabled
        // when PIPELINE_IDLE arrives.
        if (deviceAdministrationManager.isAdminActive()) {
            if (executionPipeline.isIdle())
                disableAdminOnAgent();
            else
                isPendingAdminRemoval = true;
        }
    }

    @Subscriptions(value = {
            @Subscription("net.quaritor.mobicontrol.PIPELINE_IDLE")
    })
    protected void onPipelineIdle() {
        if (isPendingAdminRemoval())
            disableAdminOnAgent();
    }
}
