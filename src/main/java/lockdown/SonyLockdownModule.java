/*
 * Applies Api21LockdownModule's bindings to the annotated vendor group from API 21 under the
 * "lockdown" module id, and adds no bindings of its own.
 */
package lockdown;

import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.modules.VersionRange;
import app.policy.Vendor2;

@ServiceMarker
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.SONY)
@ModuleId("lockdown")
public class SonyLockdownModule extends Api21LockdownModule {
}
