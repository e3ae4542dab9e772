/*
 * Lockdown module for the vendor in its detector group on API level M and above; it reuses every
 * MarshmallowLockdownModule binding unchanged.
 */
package lockdown;

import android.os.Build;

import app.modules.ModuleId;
import app.modules.ServiceMarker;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.policy.Vendor2;

@ServiceMarker
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.SONY)
@ModuleId("lockdown")
public class SonyLockdownModule2 extends MarshmallowLockdownModule {
}
