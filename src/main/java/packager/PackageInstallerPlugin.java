/*
 * Package installer module variant whose annotations limit it to the two managed device modes
 * listed, a recipe group, a detector group, and Android N or later.
 */
package packager;

import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("package-installer")
public class PackageInstallerPlugin extends PackageInstallerModule {
}
