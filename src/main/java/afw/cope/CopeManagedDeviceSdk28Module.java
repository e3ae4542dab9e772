/*
 * Same recipe group and module id as CopeManagedDeviceModule but starting at Android P; it
 * inherits every binding and changes only the existing-application manager.
 */
package afw.cope;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.Cope90ExistingApplicationManager;
import net.quaritor.mobicontrol.appcontrol.CopeExistingApplicationManager;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("cope")
public class CopeManagedDeviceSdk28Module extends CopeManagedDeviceModule {

    // Runs at the end of the inherited configure in place of the parent method, so the key is
    // bound once and never twice.
    @Override
    void bindExistingApplicationManager() {
        bind(CopeExistingApplicationManager.class).to(Cope90ExistingApplicationManager.class).in(Singleton.class);
    }

}
