/*
 * Reuses the battery module bindings unchanged, adding only annotations that attach it to
 * managed-device mode and a device-model recipe group.
 */
package app.agent2;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@RecipeGroup(DeviceModel2.PANASONIC_MDM1)
@ModuleId("hardware")
public final class ManagedDeviceHardwareModule extends PanasonicBatteryModule {}
