/*
 * Reacts to the setup wizard complete message by recording the provision stage as completed. When
 * the app is device owner, it also makes the agent the launcher, pins it and asks for an agent
 * restart.
 */
package app.kickoff;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import javax.inject.Inject;

import app.agent.AgentRestarter;
import app.logging.ProvisioningLogMarker;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.policy.DeviceModel2;
import app.prefs.AfwPreferences;
import app.prefs.ProvisionStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class ProvisionedCompletionHandler {
  private final AgentRestarter agentController;
  private final DevicePolicyManager devicePolicyManager;
  private final Context context;
  private final AfwPreferences provisioningStatus;

  private static final Logger log = LoggerFactory.getLogger(ProvisionedCompletionHandler.class);

  @Inject
  public ProvisionedCompletionHandler(Context context,
                                      DevicePolicyManager devicePolicyManager,
                                      AgentRestarter agentController,
                                      AfwPreferences provisioningStatus) {
    this.agentController = agentController;
    this.devicePolicyManager = devicePolicyManager;
    this.context = context;
    this.provisioningStatus = provisioningStatus;
  }
  
  @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.AFW_SETUP_WIZARD_COMPLETE"))
  void onProvisioningComplete() {
    // The stage is written first and unconditionally, so DevicePolicyProvisioningStatus no longer
    // sees it as in progress, whatever the device owner check below decides.
    provisioningStatus.setProvisionStage(ProvisionStage.COMPLETED_PROVISION);
    log.debug(ProvisioningLogMarker.MARKER, "Mdm Provisioned");

    if (devicePolicyManager.isDeviceOwnerApp(context.getPackageName())) {
      log.debug(ProvisioningLogMarker.MARKER, "Setup wizard AEDO provisioning complete but {} is still active. " +
                      "Pinning agent to prevent home screen access, then restarting to correct API detection.",
              DeviceModel2.AFW_PROVISIONING_PENDING_DEVICE);

      // The agent becomes the launcher and is pinned before the restart is requested, so the home
      // screen is not reachable while the restart is pending, as the log message states.
      LauncherHelper.setAgentAsLauncher(context);
      LauncherHelper.pinAgent(context);

      agentController.requestRestart();
    }

  }

}
