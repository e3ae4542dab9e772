/*
 * Extends WriteSettingsPermission2 so that it submits the asset named by WRITE_SETTINGS_FILE
 * through silentObtainer. grant submits it only while the write-settings op is not MODE_ALLOWED
 * and then calls the parent grant. The parent checks again and queues the pending request only if
 * the op is still not allowed. onStartup submits the file on each delivery of either subscribed
 * topic.
 */
package app.permissions;

import com.google.inject.Inject;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.PendingActionManager;
import app.pending.WriteSettingsPermissionAction;
import app.zebra.ZebraAssetProcessor;

@Subscriber
public final class ZebraWriteSettingsPermission extends WriteSettingsPermission2 {
    public static final ZebraWriteSettingsPermission.Companion Companion = new ZebraWriteSettingsPermission.Companion();
    private static final String WRITE_SETTINGS_FILE = "zebra_write_settings.xml";
    private final ZebraAssetProcessor silentObtainer;

    @Inject
    public ZebraWriteSettingsPermission(AppOpsManagerWrapper appOpsManagerWrapper, PendingActionManager pendingActionManager, WriteSettingsPermissionAction genericWriteSettingsPermissionPendingAction, ZebraAssetProcessor zebraSilentPermissionObtainer) {
        super(appOpsManagerWrapper, pendingActionManager, genericWriteSettingsPermissionPendingAction);
        this.silentObtainer = zebraSilentPermissionObtainer;
    }

    private final void obtainZebraPermission() {
        // Repeats WRITE_SETTINGS_FILE as a literal, so the two must stay equal.
        this.silentObtainer.submitAsset("zebra_write_settings.xml");
    }

    @Override
    public void grant() {
        if (!this.isGranted()) {
            this.obtainZebraPermission();
            super.grant();
        }

    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"), @Subscription("net.quaritor.mobicontrol.ZEBRA_MXMF_READY")})
    public final void onStartup() {
        // There is no isGranted check here, so the asset is submitted even when the op is already
        // allowed.
        this.obtainZebraPermission();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
