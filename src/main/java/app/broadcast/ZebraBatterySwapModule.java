/*
 * Guice module binding the Zebra battery-swap broadcast receiver as a singleton; its annotations
 * tie it to the managed and COPE managed device modes and to three Zebra recipe groups.
 */
package app.broadcast;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.broadcastreceiver.ZebraBatterySwapBroadcastReceiver;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.ZEBRA_EMDK, DeviceModel2.ZEBRA_MX321, DeviceModel2.ZEBRA_PLUS})
@ModuleId("battery-swap-zebra")
public class ZebraBatterySwapModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ZebraBatterySwapBroadcastReceiver.class).in(Singleton.class);
    }
}
