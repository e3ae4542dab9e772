package net.quaritor.mobicontrol.auth;

import java.util.BitSet;

import device.Vendor;
import device.DeviceModel;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@VersionRange(min = 31)
@DetectorGroup(Vendor.GOOGLE)
@ModuleId("auth")
public class Afw120OompAuthModule extends Afw120ManagedProfileAuthModule {
    /**
     * Same bindings as the managed-profile module except that bit 2 is left clear in the supported
     * flags.
     */
    @Override
    protected void bindStorageFlags() {
        BitSet bitSet = new BitSet();
        bitSet.set(1);
        bind(BitSet.class).annotatedWith(PasswordPolicyFlags.class).toInstance(bitSet);
    }
}
