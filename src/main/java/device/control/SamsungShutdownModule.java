/*
 * Samsung MDM "device-shutdown" module, capped at API 28 (P), that binds DeviceShutdown to a
 * singleton SecurityPolicyShutdown, which powers off through the enterprise SecurityPolicy.
 * ShutdownModule uses the same module id but binds DeviceShutdown to ShutdownRequestReceiver.
 */
package device.control;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ContextMarker;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ContextMarker
@VersionRange(max = Build.VERSION_CODES.P)
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("device-shutdown")
public class SamsungShutdownModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(DeviceShutdown.class).to(SecurityPolicyShutdown.class).in(Singleton.class);
    }
}
