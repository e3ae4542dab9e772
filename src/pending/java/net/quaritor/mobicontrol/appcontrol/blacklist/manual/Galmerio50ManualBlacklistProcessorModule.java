package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import policy.Mdm;
import policy.Vendor;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Reuses the Plus50 bindings unchanged, applied only to these Galmerio recipe groups at version 21
 * and up.
 */
@RecipeGroup({ Mdm.GALMERIO_MDM1, Mdm.GALMERIO_MDM2, Mdm.GALMERIO_MDM3 })
@VersionRange(min = 21)
@DetectorGroup(Vendor.GALMERIO)
@ModuleId("manual-blacklist-processor")
public class Galmerio50ManualBlacklistProcessorModule extends Plus50ManualBlacklistProcessorModule {}
