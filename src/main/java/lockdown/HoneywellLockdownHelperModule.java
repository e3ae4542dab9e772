/*
 * Lockdown helper module for devices in the annotated vendor group from API level N. It keeps the
 * inherited bindings but routes KioskToggle to StatusBarExpansionController instead of
 * KeyguardLockdownController.
 */
package lockdown;

import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.policy.Vendor2;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.HONEYWELL)
@ModuleId("lockdown-helper")
public class HoneywellLockdownHelperModule extends LockdownHelperModule3 {
    @Override
    protected void bindTaskHelper() {
        bind(KioskToggle.class).to(StatusBarExpansionController.class);
    }
}
