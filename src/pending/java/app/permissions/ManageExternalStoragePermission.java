/*
 * Tries to allow the agent's manage_external_storage operation directly through AppOpsModeSetter
 * before relying on the pending-action path of ExternalStoragePermissionBase. The direct attempt
 * runs on each grant while access is missing, and again after startup through a message-bus
 * subscription.
 */
package app.permissions;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.exceptions2.SettingsException2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.PendingActionManager;
import app.pending.StoragePermissionAction;

@Subscriber
public class ManageExternalStoragePermission extends ExternalStoragePermissionBase {
    private static final Logger LOG = LoggerFactory.getLogger(ManageExternalStoragePermission.class);

    private final AppOpsModeSetter settingsWriter;

    @Inject
    public ManageExternalStoragePermission(PendingActionManager pendingActionManager,
                                           StoragePermissionAction pendingAction,
                                           AppOpsModeSetter settingsWriter) {

        super(pendingActionManager, pendingAction);
        this.settingsWriter = settingsWriter;
    }

    @Override
    public void grant() {
        if (!isGranted()) {
            attemptSilentGrant();
            // The parent grant checks isGranted again, so the pending action is queued only when
            // the direct attempt did not take effect.
            super.grant();
        }
    }

    @Override
    public void setGranted(String pkg, boolean granted) {
        settingsWriter.setAppOpSilently("android:manage_external_storage", pkg, granted);
    }

    public void attemptSilentGrant() {
        try {
            settingsWriter.allowAppOp("android:manage_external_storage");
        } catch (SettingsException2 e) {
            LOG.debug("Could not silently obtain manage storage permission. Exception is : ", e);
        }
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")
    })
    public void onPostStartup() {
        // Runs whatever the current state is; a failed attempt is only logged.
        attemptSilentGrant();
    }
}
