package app.collection;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import policy.DeviceModel;

/**
 * Data Collection package for Panasonic devices.
 */
@ManagedModes(DeviceModel.AFW_MANAGED_DEVICE)
@RecipeGroup(DeviceModel.PANASONIC_MDM1)
@ModuleId("data-collection")
final public class PanasonicDataCollectionModule extends PanasonicCollectionModule {

}
