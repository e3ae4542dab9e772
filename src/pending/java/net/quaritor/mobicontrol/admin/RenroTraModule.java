/*
 * Registers the delegated-scope feature for the listed Android Enterprise modes on Oreo and later
 * for the Google vendor. It adds AfwApplyRenroTraHandler to the apply-command map under its NAME
 * key and binds AfwRenroTraProcessor as a singleton.
 */
package net.quaritor.mobicontrol.admin;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.DeviceMode;
import app.policy.Vendor2;
import net.quaritor.mobicontrol.module.BaseModule;
import net.quaritor.mobicontrol.module.MinSdk;
import net.quaritor.mobicontrol.module.ModuleId;
import net.quaritor.mobicontrol.module.SupportedModes;
import net.quaritor.mobicontrol.module.VendorSpecific;

@SupportedModes({
        DeviceMode.AFW_MANAGED_PROFILE,
        DeviceMode.AFW_MANAGED_DEVICE,
        DeviceMode.AFW_COPE_MANAGED_PROFILE,
        DeviceMode.AFW_COPE_MANAGED_DEVICE,
        DeviceMode.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})

@MinSdk(min = Build.VERSION_CODES.O)
@VendorSpecific(Vendor2.GOOGLE)
@ModuleId("delegate-scope")
public class RenroTraModule extends BaseModule {

    @Override
    protected void configure() {

        // The handler's key "RenroTra" equals the storage section name read by
        // AfwRenroTraStorage.
        getApplyCommandBinder()
                .addBinding(AfwApplyRenroTraHandler.NAME)
                .to(AfwApplyRenroTraHandler.class)
                .in(Singleton.class);

        // As a singleton, one processor is shared by every injection point, including
        // AfwApplyRenroTraHandler's constructor.
        bind(AfwRenroTraProcessor.class).in(Singleton.class);
    }
}
