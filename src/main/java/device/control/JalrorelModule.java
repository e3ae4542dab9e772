/*
 * Guice module, restricted to the two listed managed modes, the SAMSUNG_MDM57 recipe group and
 * Android N or later, that wires the Jalrorel feature. It binds singleton settings, a FOTA status
 * reporter and handler, the script command handler, and two snapshot attributes for carrier code
 * and firmware version.
 */
package device.control;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.ModuleId;
import app.modules.BaseBindingsModule;
import jalrorel.status.JalrorelSettings;
import jalrorel.status.FotaStatusReporter;
import jalrorel.status.FotaStatusHandler;
import jalrorel.JalrorelCommandHandler;
import device.info2.CarrierCodeAttribute;
import device.info2.FirmwareVersionAttribute;

@ManagedModes(value = {DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.SAMSUNG_MDM57)
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId("jalrorel")
public class JalrorelModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(JalrorelSettings.class).in(Singleton.class);
        bind(FotaStatusReporter.class).in(Singleton.class);
        bind(FotaStatusHandler.class).in(Singleton.class);

        // Scripts reach the handler under the command name "_jalrorel".
        getScriptCommandBinder().addBinding("_jalrorel").to(JalrorelCommandHandler.class).in(Singleton.class);
        // Set bindings add to each other, so these attributes join snapshot items from other
        // modules instead of replacing them.
        getSnapshotItemBinder().addBinding().to(CarrierCodeAttribute.class).in(Singleton.class);
        getSnapshotItemBinder().addBinding().to(FirmwareVersionAttribute.class).in(Singleton.class);
    }
}
