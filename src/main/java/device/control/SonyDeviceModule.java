/*
 * Sony device module from Jelly Bean on; it adds the base device bindings, then binds
 * SonyRebootDevice as the singleton DeviceActions.
 */
package device.control;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.SONY_MDM2, DeviceModel2.SONY_MDM3, DeviceModel2.SONY_MDM4, DeviceModel2.SONY_MDM7, DeviceModel2.SONY_MDM71})
@VersionRange(min = Build.VERSION_CODES.JELLY_BEAN)
@DetectorGroup(Vendor2.SONY)
@ModuleId("device")
public class SonyDeviceModule extends BaseDeviceModule {

    // Protected hook so a subclass can bind a different DeviceActions in its place.
    protected void bindRebootAction() {
        bind(DeviceActions.class).to(SonyRebootDevice.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        super.configure();
        bindRebootAction();
    }
}
