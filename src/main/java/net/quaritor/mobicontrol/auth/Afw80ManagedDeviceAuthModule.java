/*
 * Auth module for managed devices on Android O or later from Google. It extends the Afw60
 * managed-device module and overrides three hooks: the policy manager, the storage and the storage
 * flag set.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import java.util.BitSet;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("auth")
public class Afw80ManagedDeviceAuthModule extends Afw60ManagedDeviceAuthModule {

    @Override
    protected void bindPolicyManager() {
        // Every injection of PasswordPolicyManager gets one shared Afw80PasswordPolicyManager.
        bind(PasswordPolicyManager.class).to(Afw80PasswordPolicyManager.class).in(Singleton.class);
    }

    @Override
    protected void bindStorage() {
        bind(AfwPasswordPolicyStorage.class).in(Singleton.class);
        // The alias resolves to the AfwPasswordPolicyStorage singleton bound just above.
        bind(BasePasswordPolicyStorage.class).to(AfwPasswordPolicyStorage.class);
    }

    @Override
    protected void bindStorageFlags() {
        // Only bit 1 is set. The same BitSet instance is handed to every injection annotated with
        // PasswordPolicyFlags, so a change made to it by one user is seen by all.
        final BitSet flags = new BitSet();
        flags.set(1);
        bind(BitSet.class).annotatedWith(PasswordPolicyFlags.class).toInstance(flags);
    }
}
