/*
 * Handles a broadcast by hiding the launcher icon, but only when the agent runs in the system user
 * of an organization-owned device with a managed profile; otherwise it does nothing. isOomp and
 * createIconStateManager are package-private instance methods, so code in this package can
 * override them to supply a different check or icon controller.
 */
package net.quaritor.mobicontrol.startup;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

import app.agent.IconStateListener;
import app.agent.LauncherIconController;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AfwOompProvisionedReceiver extends BroadcastReceiverWrapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(AfwOompProvisionedReceiver.class);

    private boolean isOutsideAgentOfOomp(Context context) {
        // Both conditions must hold. The agent must run in the system user rather than a secondary
        // user or profile, and the device policy manager must report an organization-owned device
        // with a managed profile.
        return ((UserManager) context.getSystemService(Context.USER_SERVICE)).isSystemUser() && isOomp(context);
    }

    IconStateListener createIconStateManager(Context context) {
        return new LauncherIconController(context);
    }

    boolean isOomp(Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return devicePolicyManager.isOrganizationOwnedDeviceWithManagedProfile();
    }

    @Override
    public void onProcess(Context context, Intent intent) {
        if (isOutsideAgentOfOomp(context)) {
            LOGGER.debug("hiding agent icon for outside agent");
            createIconStateManager(context).hideIcon();
        }
    }
}
