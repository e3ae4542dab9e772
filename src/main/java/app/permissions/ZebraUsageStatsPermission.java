/*
 * Extends UsageStatsPermission2 so that it submits the asset named by PACKAGE_USAGE_FILE through
 * silentObtainer. grant submits it only while the usage-stats op is not granted, then runs the
 * parent grant. The parent checks again and, if still needed, registers the op watcher and queues
 * the pending request. onStartup submits the file whenever either subscribed message-bus topic
 * arrives.
 */
package app.permissions;

import android.content.Context;

import com.google.inject.Inject;

import app.agent.QualifierAnnotation;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.PendingActionManager;
import app.pending.UsageStatsPermissionAction;
import app.zebra.ZebraAssetProcessor;

@Subscriber
public final class ZebraUsageStatsPermission extends UsageStatsPermission2 {

    public static final ZebraUsageStatsPermission.Companion Companion = new ZebraUsageStatsPermission.Companion();
    public static final String PACKAGE_USAGE_FILE = "package_usage_stats.xml";
    private final ZebraAssetProcessor silentObtainer;

    @Inject
    public ZebraUsageStatsPermission(AppOpsManagerWrapper appOpsManagerWrapper, PendingActionManager pendingActionManager, UsageStatsPermissionAction genericUsageStatPermissionPendingAction, @QualifierAnnotation String agentBundleID, Context context, ZebraAssetProcessor zebraSilentPermissionObtainer) {
        // agentBundleID becomes the package name that the parent uses to filter onOpChanged
        // callbacks.
        super(appOpsManagerWrapper, pendingActionManager, genericUsageStatPermissionPendingAction, agentBundleID, context);
        this.silentObtainer = zebraSilentPermissionObtainer;
    }

    private final void obtainZebraPermission() {
        // This literal matches PACKAGE_USAGE_FILE, so both must change together.
        this.silentObtainer.submitAsset("package_usage_stats.xml");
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
        this.obtainZebraPermission();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
