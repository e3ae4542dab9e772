package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.os.Build;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Reuses the Plus50 bindings unchanged, applied only to these Galmerio recipe groups at version 21
 * and up.
 */
@RecipeGroup({ DeviceModel2.GALMERIO_MDM1, DeviceModel2.GALMERIO_MDM2, DeviceModel2.GALMERIO_MDM3 })
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GALMERIO)
@ModuleId("manual-blacklist-processor")
public class Galmerio50ManualBlacklistProcessorModule extends Plus50ManualBlacklistProcessorModule {}
