/*
 * Answers the two provisioning questions from the stored provision stage, the platform
 * setup-complete setting and the device policy manager, and names AfwProvisioningActivity as the
 * activity to show. isProvisionPending is true while the stored stage is in progress or setup is
 * not complete. mustClaimDeviceOwner returns true only when the app is not yet device owner and
 * either setup is incomplete or on-device tests are running. A missing setting makes both methods
 * return false.
 */
package app.kickoff;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Process;

import com.google.inject.Inject;

import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;
import app.util2.ProvisioningSettings;
import app.util2.TestEnvironment;

import net.quaritor.mobicontrol.afw.AfwProvisioningActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DevicePolicyProvisioningStatus implements ProvisioningStatus,
        ActivityProvider {

  private static final Logger log = LoggerFactory.getLogger(DevicePolicyProvisioningStatus.class);

  private final DevicePolicyManager devicePolicyManager;
  private final Context context;
  private final AfwPreferences provisioningStatusStore;

  @Inject
  public DevicePolicyProvisioningStatus(Context context,
                                        DevicePolicyManager devicePolicyManager,
                                        AfwPreferences provisioningStatusStore) {
    this.context = context;
    this.devicePolicyManager = devicePolicyManager;
    this.provisioningStatusStore = provisioningStatusStore;
  }

  @Override
  public Class<AfwProvisioningActivity> getActivityClass() {
    return AfwProvisioningActivity.class;
  }

  @Override
  public boolean isProvisionPending() {
    log.debug("Checking if provisioning is complete");

    boolean agentCompletedProvisioning;
    boolean isSetupComplete;
    try {
      // True only while the stored stage number equals that of IN_PROGRESS_PROVISION.
      agentCompletedProvisioning = provisioningStatusStore.getProvisionStage() == ProvisionStage.IN_PROGRESS_PROVISION.getStage();
      isSetupComplete = ProvisioningSettings.isSetupComplete(context);
    } catch (ProvisioningSettings.SettingNotFoundException e) {
      log.error("setting not found", e);
      return false;
    }
    // Example: stage in progress with setup complete gives true; any other stage with setup
    // complete gives false; any stage with setup not complete gives true.
    return agentCompletedProvisioning || !isSetupComplete;
  }

  @Override
  public boolean mustClaimDeviceOwner() {
    try {
      // When the app is already device owner there is nothing to claim, and the method falls
      // through to false.
      if (devicePolicyManager.isDeviceOwnerApp(context.getPackageName())) {
        log.debug("agent is already device owner");
      } else {
        final boolean isSetupComplete = ProvisioningSettings.isSetupComplete(context);
        final boolean isOnDeviceTest = TestEnvironment.isCustomTestRunnerAvailable();

        // With setup complete, no device ownership and no test runner, the process kills itself;
        // this branch never returns true.
        if (isSetupComplete && !isOnDeviceTest) {
          log.error("device is already provisioned but agent is not device owner; killing agent process to force re-injection");
          Process.killProcess(Process.myPid());
        } else if (isOnDeviceTest) {
          log.debug(
                  "Device is running on-device tests. We expect 'adb shell dpm set-device-owner' to be sent"
                          + " soon. Don't kill the process");
          return true;
        } else {
          log.debug("agent must claim device owner");
          return true;
        }
      }
    } catch (ProvisioningSettings.SettingNotFoundException e) {
      log.error("setting not found", e);
    }
    return false;
  }
}
