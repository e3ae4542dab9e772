/*
 * Variant of LenovoLockdownBaseModule, annotated for API 25 (N_MR1) and later under the same
 * module id, that binds LockdownController3 to a singleton Plus71LockdownProcessor instead of
 * LockdownManagerImpl; all other bindings are inherited.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleMarker;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import net.quaritor.mobicontrol.lockdown.Plus71LockdownProcessor;

@ModuleMarker
@RecipeGroup(DeviceModel2.LENOVO_MDM1)
@VersionRange(min = Build.VERSION_CODES.N_MR1)
@DetectorGroup(Vendor2.LENOVO)
@ModuleId("lockdown")
public class LenovoLockdownModule extends LenovoLockdownBaseModule {

    @Override
    protected void bindLockdownProcessor() {
        bind(LockdownController3.class).to(Plus71LockdownProcessor.class).in(Singleton.class);
    }

}
