/*
 * Extends the managed-device step set with five more singleton PolicySteps and binds
 * WifiDfcRestrictionsStorage as a singleton. It carries the same recipe group, detector group and
 * id as ManagedDeviceBaseModule, plus a minimum of Build.VERSION_CODES.M.
 */
package app.featurecontrol;

import android.os.Build;

import app.policy.DeviceModel2;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.Vendor2;
import devicepolicy2.DisableSafeBootFeature;
import devicepolicy2.StatusBarRestriction;
import devicepolicy2.StayAwakeWhileCharging;
import ellenor.ElleNorFeature;

/**
 * Feature bindings for a managed device.
 */
@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "feature-control")
public class ManagedDeviceFeatureModule extends ManagedDeviceBaseModule {

    @Override
    protected void addFeatureBindings(final Multibinder<PolicyStep> binder) {
        // All of the parent chain's steps come first, including both of ManagedDeviceBaseModule's
        // hooks; these five are appended after them.
        super.addFeatureBindings(binder);

        binder.addBinding().to(DisableSafeBootFeature.class).in(Singleton.class);
        binder.addBinding().to(StatusBarRestriction.class).in(Singleton.class);
        binder.addBinding().to(StayAwakeWhileCharging.class).in(Singleton.class);
        binder.addBinding().to(BluetoothManagementFeature.class).in(Singleton.class);

        binder.addBinding().to(ElleNorFeature.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        // Calling super keeps every inherited binding. Only the untargeted singleton binding of
        // WifiDfcRestrictionsStorage to itself is added after it.
        super.configure();

        bind(WifiDfcRestrictionsStorage.class).in(Singleton.class);
    }
}
