package app.collection;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import app.policy.DeviceModel2;

/**
 * Data Collection package for Panasonic devices.
 */
@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@RecipeGroup(DeviceModel2.PANASONIC_MDM1)
@ModuleId("data-collection")
final public class PanasonicDataCollectionModule extends PanasonicCollectionModule {

}
