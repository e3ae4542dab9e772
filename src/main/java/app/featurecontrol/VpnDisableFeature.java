package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import mdm.restriction.NetworkFunctionsRestriction;

/**
 * The <code>VpnDisableFeature</code> makes it possible to apply a 'DisableVpn' policy on Galmerio devices,
 * prohibiting to establish a VPN connection.
 */
public class VpnDisableFeature extends NetworkFunctionsRestriction {

    /**
     * Public so other code can read the same setting; built with SettingsKey.of from DeviceFeature
     * and DisableVpn.
     */
    public static final SettingsKey VPN_FEATURE_KEY = SettingsKey.of("DeviceFeature", "DisableVpn");

    @Inject
    public VpnDisableFeature(final MdmPolicyManager manager, @Admin final ComponentName admin, final SettingsStorage storage) {
        // The 1 is passed unchanged to NetworkFunctionsRestriction; DhcpDisableFeature passes 4.
        super(manager, admin, storage, VPN_FEATURE_KEY, 1);
    }

}
