/*
 * Binds the older android.app.enterprise policy classes for the SAMSUNG_MDM4 and SAMSUNG_MDM401
 * recipes in the listed managed modes. configure gets EnterpriseDeviceManager as the
 * enterprise_policy system service, binds it and five policies read from it, and scopes
 * EnterpriseVpnPolicyProvider as a singleton. It then passes the same manager to bindExtraPolicies
 * so subclasses can add bindings.
 */
package garvanix;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.BluetoothPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.SecurityPolicy;
import android.app.enterprise.WifiPolicy;
import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ContextMarker;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.vpn.EnterpriseVpnPolicyProvider;

@ManagedModes({
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@ContextMarker
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401
})
@ModuleId("samsung-core-legacy")
public class SamsungLegacyModule extends AbstractModule {
    private final Context context;

    public SamsungLegacyModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        // If the service is missing, getSystemService returns null, and the getter calls below
        // then throw NullPointerException.
        EnterpriseDeviceManager edm = (EnterpriseDeviceManager) context.getSystemService("enterprise_policy");
        bind(EnterpriseDeviceManager.class).toInstance(edm);

        bind(WifiPolicy.class).toInstance(edm.getWifiPolicy());
        bind(BluetoothPolicy.class).toInstance(edm.getBluetoothPolicy());

        bind(ApplicationPolicy.class).toInstance(edm.getApplicationPolicy());

        bind(SecurityPolicy.class).toInstance(edm.getSecurityPolicy());
        bind(RestrictionPolicy.class).toInstance(edm.getRestrictionPolicy());

        // Only the provider class is scoped as a singleton here. No interface is bound to it in
        // this module.
        bind(EnterpriseVpnPolicyProvider.class).in(Singleton.class);

        bindExtraPolicies(edm);
    }

    // Empty here. Subclasses add their own bindings through this hook, using the manager that is
    // already bound.
    protected void bindExtraPolicies(EnterpriseDeviceManager edm) {

    }
}
