/*
 * Selects the Honeywell file-list binding, inherited from HoneywellFileListModule as FileLister to
 * the StorageFileLister singleton, under the AFW managed-device mode, Honeywell MDM recipe group,
 * Android P or later and Google detector group.
 */
package app.remotecontrol.filelist;

import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@RecipeGroup(DeviceModel2.HONEYWELL_MDM)
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("remote-control-file-list")
public final class AfwHoneywellFileListModule extends HoneywellFileListModule {
}
