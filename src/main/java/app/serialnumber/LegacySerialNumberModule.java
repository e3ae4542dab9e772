/*
 * Binds SerialNumberProvider to KnoxInventorySerialProvider as a singleton for Android P and
 * earlier, in the SAMSUNG_KNOX32 to SAMSUNG_KNOX34 recipe groups, under the module id shared with
 * the other serial-number modules.
 */
package app.serialnumber;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;

import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.ModuleId;

/**
 * Hardware serial number module for Knox 3.2 and above on Android P (API 28) and earlier.
 */
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_KNOX32, DeviceModel2.SAMSUNG_KNOX321, DeviceModel2.SAMSUNG_KNOX33, DeviceModel2.SAMSUNG_KNOX34})
@VersionRange(max = Build.VERSION_CODES.P)
@ModuleId("hardware-serialnum")
public class LegacySerialNumberModule extends SamsungSerialNumberModule {
    @Override
    protected void configure() {
        // Overrides without calling super, so the inventory-only binding from the Samsung parent
        // module is not made here.
        bind(SerialNumberProvider.class).to(KnoxInventorySerialProvider.class).in(Singleton.class);
    }
}
