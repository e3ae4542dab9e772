/*
 * Configures the boot animation feature from Android 11 (API level R) up, under the same module id
 * as the Android 10 module. It binds BootAnimationSetter to RemoteBootAnimationSetter instead, so
 * scripts reach the service's setBootAnimation call.
 */
package app.bootanimation;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BindingGroup;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.ModuleId;

@VersionRange(min = Build.VERSION_CODES.R)
@ManagedModes
@RecipeGroup({
        DeviceModel2.SOTI_MDM120,
        DeviceModel2.SOTI_MDM122,
        DeviceModel2.SOTI_MDM125,
        DeviceModel2.SOTI_MDM126,
        DeviceModel2.SOTI_MDM127,
        DeviceModel2.SOTI_MDM22})
@BindingGroup(value = {DeviceModel.T81, DeviceModel.T81N_UP})
@ModuleId("boot-animation")
@DetectorGroup(value = Vendor2.GOOGLE)
public class Android11BootAnimationModule extends BootAnimationModuleBase {

    @Override
    protected void bindSetter() {
        // Same singleton scope as the Android 10 module; only the implementation class differs.
        bind(BootAnimationSetter.class).to(RemoteBootAnimationSetter.class).in(Singleton.class);
    }
}
