/*
 * Guice module for Samsung devices in the SAMSUNG_KNOX33 and SAMSUNG_KNOX34 recipe groups on
 * Android Q and later. It binds DeviceShutdown to a singleton SamsungKnox33DeviceShutdownManager
 * under the device-shutdown id shared with DeviceShutdownModule.
 */
package device.control;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.knox.device.SamsungKnox33DeviceShutdownManager;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup({DeviceModel2.SAMSUNG_KNOX33, DeviceModel2.SAMSUNG_KNOX34})
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("device-shutdown")
public class SamsungKnox33ShutdownModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(DeviceShutdown.class).to(SamsungKnox33DeviceShutdownManager.class).in(Singleton.class);
    }
}
