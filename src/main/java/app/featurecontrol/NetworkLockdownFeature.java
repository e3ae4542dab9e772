/*
 * Network lockdown feature that keeps its own copies of the DevicePolicyManager and admin
 * component, which are also passed to NetworkLockdownPolicy. applyRestriction turns the
 * configured-networks lockdown state on and removeRestriction turns it off.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NetworkLockdownFeature extends NetworkLockdownPolicy {

    public static final Companion Companion = new Companion();
    private static final Logger logger23 = LoggerFactory.getLogger(NetworkLockdownFeature.class);

    private final DevicePolicyManager devicePolicyManager6;
    private final ComponentName adminComponent7;

    @Inject
    public NetworkLockdownFeature(DevicePolicyManager devicePolicyManager, @Admin ComponentName adminComponent, Context context) {
        super(devicePolicyManager, adminComponent, context);
        this.devicePolicyManager6 = devicePolicyManager;
        this.adminComponent7 = adminComponent;
    }

    @Override
    public void applyRestriction() {
        logger23.debug("Applying managed network lockdown user restriction");
        // true stops the user from changing networks the admin configured; the platform accepts
        // this only from a device owner or an organization-owned profile owner, and a
        // SecurityException from it is not caught here.
        devicePolicyManager6.setConfiguredNetworksLockdownState(adminComponent7, true);
    }

    @Override
    public void removeRestriction() {
        logger23.debug("Clearing managed network lockdown user restriction");
        devicePolicyManager6.setConfiguredNetworksLockdownState(adminComponent7, false);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
