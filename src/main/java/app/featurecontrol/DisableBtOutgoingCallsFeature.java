/*
 * Configures a BluetoothRestriction for the DisableBTOutgoingCalls key that
 * DeviceFeature.createKey builds, passing the constant 8 to the base along with the policy
 * manager, admin component and settings.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import app.settings.SettingsStorage;
import mdm.restriction.BluetoothRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class DisableBtOutgoingCallsFeature extends BluetoothRestriction {
    @Inject
    public DisableBtOutgoingCallsFeature(MdmPolicyManager policy, @Admin ComponentName adminComponent, SettingsStorage settings) {
        super(policy, adminComponent, settings, DeviceFeature.createKey("DisableBTOutgoingCalls"), 8);
    }
}
