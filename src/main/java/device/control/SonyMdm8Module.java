/*
 * For Sony MDM8 devices on Lollipop and later, reuses SonyDeviceModule and overrides its
 * reboot-action hook so DeviceActions binds to one shared SonyRebootCommand.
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

@ModuleId("device")
@RecipeGroup(DeviceModel2.SONY_MDM8)
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.SONY)
public class SonyMdm8Module extends SonyDeviceModule {
    @Override
    protected void bindRebootAction() {
        bind(DeviceActions.class).to(SonyRebootCommand.class).in(Singleton.class);
    }
}
