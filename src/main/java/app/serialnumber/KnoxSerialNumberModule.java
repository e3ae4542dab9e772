/*
 * Binds SerialNumberProvider to BuildSerialNumberProvider as a singleton for Android Q and later,
 * in the SAMSUNG_KNOX32 to SAMSUNG_KNOX34 recipe groups and the two listed managed modes.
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
 * Hardware serial number module for Knox 3.2 and above on Android Q (API 29) and later.
 */
@VersionRange(min = Build.VERSION_CODES.Q)
@RecipeGroup({DeviceModel2.SAMSUNG_KNOX32, DeviceModel2.SAMSUNG_KNOX321, DeviceModel2.SAMSUNG_KNOX33, DeviceModel2.SAMSUNG_KNOX34})
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@ModuleId("hardware-serialnum")
public class KnoxSerialNumberModule extends LegacySerialNumberModule {
    @Override
    protected void configure() {
        // Replaces the parent's configure without calling super, so this is the only binding the
        // module makes.
        bind(SerialNumberProvider.class).to(BuildSerialNumberProvider.class).in(Singleton.class);
    }
}
