/*
 * Lockdown module for its detector group's vendors on API level N_MR1 and above. It keeps the
 * parent's bindings and only swaps the lockdown processor for a singleton Plus71LockdownProcessor.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.VersionRange;
import app.modules.ModuleId;
import app.policy.Vendor2;

import net.quaritor.mobicontrol.lockdown.Plus71LockdownProcessor;

@ModuleId("lockdown")
@DetectorGroup({Vendor2.HONEYWELL, Vendor2.INTERMEC})
@VersionRange(min = Build.VERSION_CODES.N_MR1)
public class HoneywellIntermecLockdownModule extends HoneywellIntermecLockdownModule2 {
    @Override
    protected void bindLockdownProcessor() {
        bind(LockdownController3.class).to(Plus71LockdownProcessor.class).in(Singleton.class);
    }
}
