/*
 * Shared launch logic for device-policy provisioning. Both start paths build an intent whose
 * action and admin extras come from subclass hooks, check that some activity can handle it, and
 * then start it for a result. A boolean gate is closed on launch and reopened only by a cancelled
 * result, so a second launch cannot start while one is pending. Just before each launch, the
 * stored provisioning stage is set to in-progress.
 */
package afw.amapi;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcelable;
import android.os.PersistableBundle;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;

public abstract class BaseProvisioningController implements ProvisioningController {
    private static final Logger LOG = LoggerFactory.getLogger(BaseProvisioningController.class);
    private final ComponentName adminComponent;
    private final AfwPreferences stateStore;
    /**
     * Starts open. Both start methods close it, and handleResult reopens it only on cancel.
     */
    private boolean canStart = true;

    protected BaseProvisioningController(@Admin ComponentName adminComponent, AfwPreferences stateStore) {
        this.adminComponent = adminComponent;
        this.stateStore = stateStore;
    }

    @Override
    public void start(Activity activity, int requestCode, PersistableBundle params) {
        Intent provisioningIntent = buildIntentFromBundle(params);
        // When nothing resolves the intent, the stage is left unchanged and the gate stays open.
        if (provisioningIntent.resolveActivity(activity.getPackageManager()) == null) {
            LOG.warn("Provisioning is not supported");
            activity.finish(); // activity does not exist, just notify the finish.
            return;
        }
        // A call made while the gate is closed returns without any effect.
        if (canStart) {
            LOG.info("Starting provisioning");
            stateStore.setProvisioningStage(ProvisionStage.IN_PROGRESS_PROVISION);
            canStart = false;
            activity.startActivityForResult(provisioningIntent, requestCode);
        }
    }

    @Override
    public boolean handleResult(int resultCode) {
        // Any result other than cancelled counts as done. RESULT_OK gives true and keeps the gate
        // closed, while RESULT_CANCELED gives false and reopens the gate so a later start can run.
        boolean isComplete = resultCode != Activity.RESULT_CANCELED;
        canStart = !isComplete;
        return isComplete;
    }

    @Override
    public void startUnsupported(Activity activity, int requestCode, String json) {
        LOG.info("COMP supported for DO on Android O+ only");
    }

    @Override
    public void startFromString(Activity activity, int requestCode, String json) {
        Intent provisioningIntent = buildIntentFromString(json);
        if (provisioningIntent.resolveActivity(activity.getPackageManager()) == null) {
            LOG.warn("Provisioning is not supported");
            activity.finish(); // activity does not exist, just notify the finish.
            return;
        }
        if (canStart) {
            LOG.info("Starting provisioning");
            stateStore.setProvisioningStage(ProvisionStage.IN_PROGRESS_PROVISION);
            canStart = false;
            activity.startActivityForResult(provisioningIntent, requestCode);
        }
    }

    protected Intent buildIntentFromBundle(PersistableBundle params) {
        // The subclass hook sees the bundle before it is placed in the intent as the admin extras.
        applyBundle(params);
        return createProvisioningIntent(provisioningAction(), params);
    }

    protected Intent buildIntentFromString(String json) {
        return createProvisioningIntent(provisioningAction(), parseExtras(json));
    }

    protected Intent createProvisioningIntent(String action, Parcelable extras) {
        Intent intent = new Intent(action);
        // The same admin component goes under both the provisioning admin-name extra and the
        // device-admin extra.
        intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    protected abstract void applyBundle(PersistableBundle params);

    protected abstract Parcelable parseExtras(String json);

    protected abstract String provisioningAction();
}
