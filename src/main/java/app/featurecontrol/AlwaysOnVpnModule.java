/*
 * Guice module annotated for Android Q and later and for four managed-device models. It binds a
 * PolicyStep under the FeatureSetBinding qualifier to AlwaysOnVpnFeature as a singleton, and it
 * routes SettingWriter to AlwaysOnVpnPolicy.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.Binder;
import com.google.inject.Key;
import com.google.inject.Singleton;

import app.binding.BindingModule;
import app.binding.target.BindingTarget;
import app.binding.dsl.BindingDsl;
import kotlin.jvm.internal.Intrinsics;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

@RecipeGroup({DeviceModel2.AFW_COPE_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.Q)
@ModuleId(value = "always-on-vpn")
public final class AlwaysOnVpnModule extends BindingModule {

    @Override
    protected void configure() {
        BindingDsl.Companion factory = BindingDsl.FACTORY;
        Binder binder = binder();
        Intrinsics.checkNotNullExpressionValue(binder, "binder(...)");
        // The key pairs the PolicyStep type with FeatureSetBinding. This is the same type and
        // qualifier that the other modules pass to Multibinder.newSetBinder.
        Key<PolicyStep> key = Key.get(new FeatureTypeLiteral(), FeatureSetBinding.class);
        Intrinsics.checkNotNullExpressionValue(key, "Key.get(typeLiteral<T>(), TAnn::class.java)");
        BindingTarget<PolicyStep> multibinding = factory.bind(binder, key).build();
        // FeatureGroupTypeLiteral stands for AlwaysOnVpnFeature. The next call then gives this
        // binding singleton scope.
        multibinding.bindingBuilder().to(new FeatureGroupTypeLiteral());
        multibinding.bindingBuilder().in(Singleton.class);

        // This binding has no scope, so each SettingWriter injection gets a new AlwaysOnVpnPolicy
        // unless that class declares its own scope.
        bind(SettingWriter.class).to(AlwaysOnVpnPolicy.class);
    }
}
