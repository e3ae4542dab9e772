/*
 * Module for fully managed devices on Android 13 (TIRAMISU) and later that builds on
 * AfwManagedDeviceFeatureControlModule. It keeps the parent's steps, then adds the Wi-Fi
 * restriction steps and the Wi-Fi security control step. It adds data roaming through the separate
 * bindAdditionalFeatures hook. Every step added here is a singleton.
 */
package app.featurecontrol;

import app.policy.DeviceModel2;
import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import net.quaritor.mobicontrol.featurecontrol.WifiSecurityControlFeature;
import net.quaritor.mobicontrol.featurecontrol.WifiSecurityLevelManager;
import app.policy.Vendor2;
import devicepolicy2.DisableAddWifiConfigurationFeature;
import devicepolicy2.DisableChangeWifiStateFeature;
import devicepolicy2.DisableDataRoamingFeature;
import devicepolicy2.DisableSharingAdminConfiguredWifiFeature;
import devicepolicy2.DisableWifiDirectFeature;
import devicepolicy2.DisableWifiTetheringFeature;
import kotlin.jvm.internal.Intrinsics;

import static app.policy.DeviceModel2.AFW_MANAGED_DEVICE;

/**
 * Google module to provide feature control for fully managed devices.
 */
@RecipeGroup(AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.TIRAMISU)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("feature-control")
public class ManagedDeviceFeatureControlModule extends AfwManagedDeviceFeatureControlModule {

    @Override
    protected void addFeatureBindings(final Multibinder<PolicyStep> featureBinder) {
        // Throws before any binding is made if featureBinder is null; the error message names the
        // parameter "binder".
        Intrinsics.checkNotNullParameter(featureBinder, "binder");
        // The parent's steps are bound first, and a Multibinder set iterates in binding order, so
        // these Wi-Fi steps come after them.
        super.addFeatureBindings(featureBinder);
        featureBinder.addBinding().to(DisableWifiTetheringFeature.class).in(Singleton.class);
        featureBinder.addBinding().to(DisableAddWifiConfigurationFeature.class).in(Singleton.class);
        featureBinder.addBinding().to(DisableChangeWifiStateFeature.class).in(Singleton.class);
        featureBinder.addBinding().to(DisableWifiDirectFeature.class).in(Singleton.class);
        featureBinder.addBinding().to(DisableSharingAdminConfiguredWifiFeature.class).in(Singleton.class);
        // This is a plain binding, not a set entry, so only one module in the injector may bind
        // ValueHolder<WifiSecurityLevel>. A second binding makes injector creation fail.
        bind(new FeatureStateTypeLiteral()).to(WifiSecurityLevelManager.class);
        featureBinder.addBinding().to(WifiSecurityControlFeature.class).in(Singleton.class);
    }

    @Override
    protected void bindAdditionalFeatures(final Multibinder<PolicyStep> featureBinder) {
        Intrinsics.checkNotNullParameter(featureBinder, "binder");
        // Like addFeatureBindings, this hook checks its argument first and then adds one singleton
        // step, DisableDataRoamingFeature.
        featureBinder.addBinding().to(DisableDataRoamingFeature.class).in(Singleton.class);
    }

}
