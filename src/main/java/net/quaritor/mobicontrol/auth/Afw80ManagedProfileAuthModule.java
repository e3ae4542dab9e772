/*
 * Auth module for managed, COPE and organization-owned profiles on Android O or later from Google.
 * It extends the Afw70 profile module, uses a single Afw80PasswordPolicyManager for both base and
 * profile policy, and sets its own storage flags.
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

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_PROFILE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("auth")
public class Afw80ManagedProfileAuthModule extends Afw70ManagedProfileAuthModule {

    @Override
    protected void bindPolicyManager() {
        // Binding the concrete class as a singleton makes both interface bindings below share one
        // manager instance, so base and profile operations use the same object.
        bind(Afw80PasswordPolicyManager.class).in(Singleton.class);
        bind(PasswordPolicyManager.class).to(Afw80PasswordPolicyManager.class).in(Singleton.class);
        bind(ProfilePasswordPolicyManager.class).to(Afw80PasswordPolicyManager.class).in(Singleton.class);
    }

    @Override
    protected void bindStorageFlags() {
        final BitSet flags = new BitSet();
        // Only bit 1 is set. The one BitSet instance is shared by every PasswordPolicyFlags
        // injection.
        flags.set(1);
        bind(BitSet.class).annotatedWith(PasswordPolicyFlags.class).toInstance(flags);
    }
}
