/*
 * Turns on the device policy backup service for the admin component when either the post-startup
 * or the provisioning-complete bus message arrives. Each message is ignored apart from its
 * arrival: receive hands the check-and-enable step to the executor's applyCopeAction, so the
 * policy call runs however that executor runs COPE actions.
 */
package agent.messaging;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
        @Subscription("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE")
})
public class BackupServiceEnabler implements MessageReceiver {
    private static final Logger logger = LoggerFactory.getLogger(BackupServiceEnabler.class);
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;
    private final CopeActionExecutor executor;

    @Inject
    public BackupServiceEnabler(
            final DevicePolicyManager devicePolicyManager,
            @Admin final ComponentName adminComponent,
            CopeActionExecutor executor) {
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = adminComponent;
        this.executor = executor;
    }

    private void enableBackupService() {
        // Reading the state first means a repeated message issues no second set call and no second
        // log line once the service is already enabled.
        if (!devicePolicyManager.isBackupServiceEnabled(adminComponent)) {
            logger.debug("Enable backup service on personal side by default");
            devicePolicyManager.setBackupServiceEnabled(adminComponent, true);
        }
    }

    @Override
    public void receive(Message2 message) {
        // Both subscriptions end here, and the message content is never read.
        executor.applyCopeAction(this::enableBackupService);
    }
}
