/*
 * Registers AlwaysOnVpnFeature as a singleton PolicyStep in the FeatureSetBinding set and routes
 * SettingWriter to AlwaysOnVpnPolicy3, for managed devices and profiles from API level 24 (N) up.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.Key;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;

import app.binding.BindingModule;
import app.binding.dsl.BindingDsl;
import app.binding.target.BindingTarget;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

@ModuleId("always-on-vpn")
@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.N)
public final class AlwaysOnVpnModule3 extends BindingModule {
    @Override protected void configure() {
        // The anonymous TypeLiteral subclass captures the type at runtime, so the key is
        // PolicyStep qualified by FeatureSetBinding.
        final BindingTarget targetBinding = BindingDsl.FACTORY.bind(binder(), Key.get(new TypeLiteral<PolicyStep>() {}, FeatureSetBinding.class)).build();
        // Named in full because this AlwaysOnVpnFeature comes from
        // net.quaritor.mobicontrol.featurecontrol, not this package.
        targetBinding.bindingBuilder().to(new TypeLiteral<net.quaritor.mobicontrol.featurecontrol.AlwaysOnVpnFeature>() {});
        // The scope is set through a second bindingBuilder() call on the same targetBinding.
        targetBinding.bindingBuilder().in(Singleton.class);

        bind(SettingWriter.class).to(AlwaysOnVpnPolicy3.class);
    }
}
