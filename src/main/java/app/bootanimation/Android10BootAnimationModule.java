/*
 * Configures the boot animation feature from Android 10 (API level Q) up by binding
 * BootAnimationSetter to LegacyBootAnimationSetter. The base class's configure calls bindSetter
 * before it registers the script command that injects this setter.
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

@VersionRange(min = Build.VERSION_CODES.Q)
@ManagedModes
@RecipeGroup({
        DeviceModel2.SOTI_MDM120,
        DeviceModel2.SOTI_MDM122,
        DeviceModel2.SOTI_MDM125,
        DeviceModel2.SOTI_MDM126,
        DeviceModel2.SOTI_MDM127,
        DeviceModel2.SOTI_MDM22})
@BindingGroup(value = DeviceModel.T81N)
@ModuleId("boot-animation")
@DetectorGroup(value = Vendor2.GOOGLE)
public class Android10BootAnimationModule extends BootAnimationModuleBase {

    @Override
    protected void bindSetter() {
        // Singleton scope means every injection of BootAnimationSetter shares one instance.
        bind(BootAnimationSetter.class).to(LegacyBootAnimationSetter.class).in(Singleton.class);
    }
}
