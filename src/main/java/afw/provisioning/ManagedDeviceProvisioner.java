/*
 * Drives managed-device provisioning through BaseProvisioningController with
 * DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE. It records the outcome in AfwPreferences.
 * handleResult marks FAILED_PROVISION when the parent reports failure. When the parent reports
 * success, it only turns on adb and leaves the stage as it is. cancel records COMPLETED_PROVISION
 * and then runs finishProvisioning. ADB is switched on only while the injected Toggleable is
 * enabled.
 */
package afw.provisioning;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import afw.amapi.BaseProvisioningController;
import app.messagebus.Subscriber;
import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;
import app.util2.Toggleable;

@Subscriber
public class ManagedDeviceProvisioner extends BaseProvisioningController {
    private static final Logger logger = LoggerFactory.getLogger(ManagedDeviceProvisioner.class);

    private final AfwPreferences provisioningPreferences;

    private final Toggleable provisionState;

    protected final ComponentName adminComponent;
    protected final DevicePolicyManager devicePolicyManager;

    @Inject
    public ManagedDeviceProvisioner(final Toggleable provisionState,
                                    @Admin final ComponentName adminComponent,
                                    final DevicePolicyManager devicePolicyManager,
                                    final AfwPreferences provisioningPreferences) {
        super(adminComponent, provisioningPreferences);
        this.provisionState = provisionState;
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.provisioningPreferences = provisioningPreferences;
    }

    private void finishProvisioning() {
        enableAdb();
    }

    /**
     * Writes ADB_ENABLED as "1" only when the Toggleable is enabled. When it is disabled, nothing
     * is written, so the current value stays.
     */
    private void enableAdb() {
        if (provisionState.isEnabled()) {
            logger.debug("Enabling adb");
            devicePolicyManager.setGlobalSetting(adminComponent, Settings.Global.ADB_ENABLED, "1");
        }
    }

    /**
     * Does nothing, so any bundle the parent hands over is not applied here.
     */
    @Override
    protected void applyBundle(PersistableBundle bundle) {

    }

    @Override
    protected Parcelable parseExtras(String extras) {
        // No extras are parsed; callers of this override always get null.
        return null;
    }

    @Override
    protected String provisioningAction() {
        return DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE;
    }

    @Override
    public void reset() {
        // Only logs; no provisioning state is changed.
        logger.debug("Aborted, agent is device owner");
    }

    @Override
    public boolean handleResult(int result) {
        // Success is decided entirely by the parent; this method adds the side effects for each
        // outcome.
        final boolean isSuccess = super.handleResult(result);

        if (isSuccess) {
            enableAdb();
            logger.debug("Provisioning is partially successful, waiting for DeviceAdminReceiver callback to complete");
        } else {
            // Only the failure path sets a stage here. On success the stage is left for the later
            // callback to update.
            provisioningPreferences.setProvisionStage(ProvisionStage.FAILED_PROVISION);
            logger.warn("Provisioning failed");
        }

        return isSuccess;
    }

    @Override
    public void cancel() {
        logger.debug("Provisioning is completed, Provision[{}]", provisioningPreferences.getProvisionState());

        // The stage is set to completed before adb is enabled, so it is recorded even when the
        // Toggleable leaves adb unchanged.
        provisioningPreferences.setProvisionStage(ProvisionStage.COMPLETED_PROVISION);

        finishProvisioning();
    }
}
