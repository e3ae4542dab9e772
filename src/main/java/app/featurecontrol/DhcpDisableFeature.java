/*
 * Registers the DisableDhcp device-feature key with NetworkFunctionsRestriction. DISABLE_CODE is
 * passed unchanged to that base, which holds all behaviour and uses the injected MDM policy
 * manager, admin component and settings storage.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import app.settings.SettingsStorage;
import mdm.restriction.NetworkFunctionsRestriction;

/**
 * DHCP can be turned off on certain Galmerio devices.
 */
public class DhcpDisableFeature extends NetworkFunctionsRestriction {

    private static final int DISABLE_CODE = 4;

    @Inject
    public DhcpDisableFeature(MdmPolicyManager manager, @Admin ComponentName admin, SettingsStorage storage) {
        super(manager, admin, storage, DeviceFeature.createKey("DisableDhcp"), DISABLE_CODE);
    }
}
