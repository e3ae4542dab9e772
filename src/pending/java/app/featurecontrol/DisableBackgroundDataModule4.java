package app.featurecontrol;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * All bindings come from DisableBackgroundDataModule. This only limits it to these Galmerio
 * recipes.
 */
@ModuleId("disable-background-data")
@ServiceMarker
@RecipeGroup({DeviceModel2.GALMERIO_MDM2, DeviceModel2.GALMERIO_MDM3})
@DetectorGroup({Vendor2.KYOCERAPS, Vendor2.GALMERIO})
public class DisableBackgroundDataModule4 extends DisableBackgroundDataModule {
}
