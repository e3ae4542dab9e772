/*
 * Guice module that binds FirewallPolicy to the instance taken from the "enterprise_policy" system
 * service; IptablesFirewallRules receives this instance.
 */
package firewall;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.FirewallPolicy;
import android.content.Context;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5})
@ModuleId("firewall-policy")
public class FirewallPolicyModule extends AbstractModule {
    private final Context context;

    public FirewallPolicyModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        // Looked up once at configure time, so every injection receives the same FirewallPolicy
        // instance.
        EnterpriseDeviceManager edm = (EnterpriseDeviceManager) context.getSystemService("enterprise_policy");
        bind(FirewallPolicy.class).toInstance(edm.getFirewallPolicy());
    }
}
