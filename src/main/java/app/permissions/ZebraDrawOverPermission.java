/*
 * Adds asset submission to DrawOverPermission: the private helper submits the file named by
 * SYSTEM_ALERT_FILE to silentObtainer. grant submits it only when the overlay check fails and then
 * runs the parent grant. onStartup is called through the message bus for either subscribed topic
 * and submits the file without any check.
 */
package app.permissions;

import android.content.Context;

import com.google.inject.Inject;

import lockdown.DrawOverPermissionRequest;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.PendingActionManager;
import app.zebra.ZebraAssetProcessor;

@Subscriber
public final class ZebraDrawOverPermission extends DrawOverPermission {

    public static final Companion Companion = new Companion();
    public static final String SYSTEM_ALERT_FILE = "system_alert_window.xml";
    private final ZebraAssetProcessor silentObtainer;

    @Inject
    public ZebraDrawOverPermission(PendingActionManager pendingActionManager, DrawOverPermissionRequest genericMDrawOverPermissionPendingAction, Context context, ZebraAssetProcessor zebraSilentPermissionObtainer) {
        super(pendingActionManager, genericMDrawOverPermissionPendingAction, context);
        this.silentObtainer = zebraSilentPermissionObtainer;
    }

    private final void obtainZebraPermission() {
        // This literal repeats SYSTEM_ALERT_FILE, so the two must stay equal if the file name
        // changes.
        this.silentObtainer.submitAsset("system_alert_window.xml");
    }

    @Override
    public void grant() {
        if (!this.isGranted()) {
            this.obtainZebraPermission();
            // The parent runs isGranted again, so the overlay request is queued only if the
            // permission is still missing after submitAsset returns.
            super.grant();
        }

    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"), @Subscription("net.quaritor.mobicontrol.ZEBRA_MXMF_READY")})
    public final void onStartup() {
        this.obtainZebraPermission();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
