/*
 * Binds SerialNumberProvider to InventorySerialNumberProvider as a singleton for the older Samsung
 * MDM and SAMSUNG_KNOX30 recipe groups. Those devices read the inventory serial first and use the
 * vendor fallbacks only after it.
 */
package app.serialnumber;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;

import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.ModuleId;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57, DeviceModel2.SAMSUNG_KNOX30})

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@ModuleId("hardware-serialnum")
public class SamsungSerialNumberModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(SerialNumberProvider.class).to(InventorySerialNumberProvider.class).in(Singleton.class);
    }
}
