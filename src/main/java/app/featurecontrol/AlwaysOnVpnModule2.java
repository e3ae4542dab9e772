/*
 * Guice module for Android 14 and later on managed device and managed profile recipes. It binds
 * the PolicyStep key qualified by FeatureSetBinding to AlwaysOnVpnFeature through the binding DSL,
 * and routes SettingWriter to AlwaysOnVpnPolicy2.
 */
package app.featurecontrol;

import android.os.Build;

import app.policy.DeviceModel2;
import static app.policy.DeviceModel2.AFW_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_MANAGED_PROFILE;
import static app.policy.DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE;

import com.google.inject.Binder;
import com.google.inject.Key;
import com.google.inject.Singleton;

import app.binding.BindingModule;
import app.binding.dsl.BindingDsl;
import app.binding.target.BindingTarget;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

/**
 * Always-on VPN policy module.
 * Enabled on Android 14+.
 * See {@link AlwaysOnVpnPolicy2} for details.
 */
@RecipeGroup({
        AFW_MANAGED_DEVICE,
        AFW_MANAGED_PROFILE,
        AFW_ORGANIZATION_OWNED_MANAGED_PROFILE,
})
@VersionRange(min = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
@ModuleId("always-on-vpn")
public final class AlwaysOnVpnModule2 extends BindingModule {
    @Override
    protected void configure() {
        BindingDsl.Companion dsl = BindingDsl.Companion;
        Binder binder = binder();
        // The key pairs the PolicyStep type with the FeatureSetBinding annotation, the same pair
        // the other modules pass to Multibinder.newSetBinder.
        Key<PolicyStep> key = Key.get(new AlwaysOnVpnKeyType(), FeatureSetBinding.class);
        BindingTarget<PolicyStep> scopedBinder = dsl.forKey(binder, key).build();
        scopedBinder.bindingBuilder().to(new AlwaysOnVpnFeatureType());
        // Singleton scope makes the injector hand out one shared feature instance.
        scopedBinder.bindingBuilder().in(Singleton.class);
        bind(SettingWriter.class).to(AlwaysOnVpnPolicy2.class);
    }
}
