/*
 * Network-functions restriction for the "PersistDhcp" device-feature setting. PERSIST_DHCP_FLAG,
 * which is 2, is the value passed to NetworkFunctionsRestriction along with the policy manager,
 * admin component and settings storage.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import mdm.restriction.NetworkFunctionsRestriction;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import app.settings.SettingsStorage;

public class PersistDhcpFeature extends NetworkFunctionsRestriction {

    private static final int PERSIST_DHCP_FLAG = 2;

    @Inject
    public PersistDhcpFeature(MdmPolicyManager mdmPolicyManager, @Admin ComponentName adminName, SettingsStorage settingsStorage) {
        super(mdmPolicyManager, adminName, settingsStorage, DeviceFeature.createKey("PersistDhcp"), PERSIST_DHCP_FLAG);
    }
}
