/*
 * Inherits every managed-profile binding from Afw120ManagedProfileAuthModule for the
 * organization-owned managed profile group. The only change is the @PasswordPolicyFlags set, which
 * here holds bit 1 alone instead of bits 1 and 2.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import java.util.BitSet;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.S)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("auth")
public class Afw120OompAuthModule extends Afw120ManagedProfileAuthModule {
    @Override
    protected void bindStorageFlags() {
        BitSet bitSet = new BitSet();
        bitSet.set(1);
        bind(BitSet.class).annotatedWith(PasswordPolicyFlags.class).toInstance(bitSet);
    }
}
