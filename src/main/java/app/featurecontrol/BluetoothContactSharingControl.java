/*
 * Controls the platform's Bluetooth contact-sharing flag for the injected admin component through
 * DevicePolicyManager.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

public final class BluetoothContactSharingControl implements ContactSharingPolicy {
    private final DevicePolicyManager policyManager;
    /**
     * The admin component that every DevicePolicyManager call is made for; supplied under the
     * Admin qualifier.
     */
    private final ComponentName deviceAdmin;

    @Inject
    public BluetoothContactSharingControl(DevicePolicyManager policyManager, @Admin ComponentName deviceAdmin) {
        this.policyManager = policyManager;
        this.deviceAdmin = deviceAdmin;
    }

    @Override
    public boolean isRestrictionActive() {
        // Returns the negation of the platform flag: true while contact sharing over Bluetooth is
        // not disabled for deviceAdmin, and false once applyRestriction has set it.
        return !policyManager.getBluetoothContactSharingDisabled(deviceAdmin);
    }

    @Override
    public void applyRestriction() {
        // applyRestriction() and removeRestriction() only flip that one flag for deviceAdmin.
        policyManager.setBluetoothContactSharingDisabled(deviceAdmin, true);
    }

    @Override
    public void removeRestriction() {
        policyManager.setBluetoothContactSharingDisabled(deviceAdmin, false);
    }
}
