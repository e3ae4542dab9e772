package app.agent2;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import policy.DeviceModel;

/**
 * Managed devices reuse the Panasonic battery binding with no changes of their own.
 */
@ManagedModes(DeviceModel.AFW_MANAGED_DEVICE)
@RecipeGroup(DeviceModel.PANASONIC_MDM1)
@ModuleId("hardware")
public final class ManagedDeviceHardwareModule extends PanasonicBatteryModule {}
