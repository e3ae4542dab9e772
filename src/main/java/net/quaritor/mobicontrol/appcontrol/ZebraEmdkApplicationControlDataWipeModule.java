/*
 * Guice module that makes ApplicationDataWipeManager resolve to
 * ZebraEmdkApplicationDataWipeManager for the ZEBRA_EMDK recipe group. Because O_MR1 is both the
 * minimum and maximum of its version range, it applies to Android 8.1 only.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.AbstractModule;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@ManagedModes
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.O_MR1, max = Build.VERSION_CODES.O_MR1)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-control-wipe-manager")
public class ZebraEmdkApplicationControlDataWipeModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ApplicationDataWipeManager.class).to(ZebraEmdkApplicationDataWipeManager.class);
    }
}
