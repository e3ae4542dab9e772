/*
 * For managed devices from Android R onward, binds the @Named("Generic") FirewallRules to
 * AppSpecificFirewallManager as a singleton. It shares its module id with
 * GenericFirewallKotlinModule, which binds the same key to DefaultFirewallRules.
 */
package firewall;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.name.Names;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

@ModuleId("firewall-generic")
@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.R)
public final class GenericFirewallModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(FirewallRules.class)
                .annotatedWith(Names.named("Generic"))
                .to(AppSpecificFirewallManager.class)
                .in(Singleton.class);
    }
}
