/*
 * Restriction that blocks automatic reconnection to Wi-Fi networks. It hands the policy manager,
 * admin component, settings storage, a DisableWifiAutoReconnect feature key and a fixed code to
 * MdmWifiRestriction, which carries all the behaviour.
 */
package app.featurecontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.settings.SettingsStorage;
import mdm.restriction.MdmWifiRestriction;

/**
 * DisableWifiAutoReconnectPolicy class prevents the device from automatically attempting to connect to networks.
 */
public class DisableWifiAutoReconnectPolicy extends MdmWifiRestriction {

    /**
     * Forwarded unchanged to MdmWifiRestriction as the restriction code; its meaning is decided
     * there.
     */
    private static final int featureCode = 16;

    @Inject
    public DisableWifiAutoReconnectPolicy(
            final MdmPolicyManager mdmPolicyManager,
            @Admin final ComponentName adminComponent,
            final SettingsStorage storage
    ) {
        super(mdmPolicyManager,
                adminComponent,
                storage,
                DeviceFeature.createKey("DisableWifiAutoReconnect"),
                featureCode
        );
    }

}
