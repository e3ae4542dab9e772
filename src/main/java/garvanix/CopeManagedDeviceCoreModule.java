/*
 * Core module for the AFW_COPE_MANAGED_DEVICE group in Vendor2.GOOGLE on Build.VERSION_CODES.O and
 * later. It keeps the inherited CommandBindingModule setup, adds a deprecation notifier and
 * overrides two hooks.
 */
package garvanix;

import android.os.Build;

import com.google.inject.Singleton;

import afw.cope.LegacyCopeDeprecationNotifier;
import afw.provisioning.CopeRestrictionsProvisioner;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import account.BteSupportPolicy;
import account.CopeBteSupportChecker;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "afw-core")
public class CopeManagedDeviceCoreModule extends CommandBindingModule {
    @Override
    protected void configure() {
        // The inherited configuration runs first so its bindings stay in place; removing this call
        // would drop them.
        super.configure();
        bind(LegacyCopeDeprecationNotifier.class).in(Singleton.class);
    }

    @Override
    protected void bindUserServices() {
        // The user-services hook binds BteSupportPolicy to CopeBteSupportChecker as one shared
        // instance.
        bind(BteSupportPolicy.class).to(CopeBteSupportChecker.class).in(Singleton.class);
    }

    @Override
    protected void bindDeviceRestrictions() {
        // Device restrictions use CopeRestrictionsProvisioner here, where
        // ManagedDeviceAndroid8Module uses ManagedProfileRestrictionsApplier.
        bind(CopeRestrictionsProvisioner.class).in(Singleton.class);
    }
}
