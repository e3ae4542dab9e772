/*
 * Lockdown module for the vendor and the two device models named in its annotations, on API level
 * N_MR1 and above. It keeps the parent's bindings and only rebinds the lockdown processor to a
 * singleton Plus71LockdownProcessor.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import net.quaritor.mobicontrol.lockdown.Plus71LockdownProcessor;

@ModuleId("lockdown")
@DetectorGroup(Vendor2.LG)
@VersionRange(min = Build.VERSION_CODES.N_MR1)
@RecipeGroup(value = {DeviceModel2.LG_MDM1, DeviceModel2.LG_MDM2})
@ModuleMarker
public class Plus71LockdownModule2 extends LgLockdownModule2 {
    @Override
    protected void bindLockdownProcessor() {
        bind(LockdownController3.class).to(Plus71LockdownProcessor.class).in(Singleton.class);
    }
}
