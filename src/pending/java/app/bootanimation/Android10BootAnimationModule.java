package app.bootanimation;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel;
import device.Mdm;
import device.Vendor;

import app.modules.BindingGroup;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.ModuleId;

/**
 * Android Q and later, model T81N, with the legacy setter as a singleton. T81 and T81N_UP go
 * through Android11BootAnimationModule under the same module id.
 */
@VersionRange(min = Build.VERSION_CODES.Q)
@ManagedModes
@RecipeGroup({
        Mdm.SOTI_MDM120,
        Mdm.SOTI_MDM122,
        Mdm.SOTI_MDM125,
        Mdm.SOTI_MDM126,
        Mdm.SOTI_MDM127,
        Mdm.SOTI_MDM22})
@BindingGroup(value = DeviceModel.T81N)
@ModuleId("boot-animation")
@DetectorGroup(value = Vendor.GOOGLE)
public class Android10BootAnimationModule extends BootAnimationModuleBase {

    @Override
    protected void bindSetter() {
        bind(BootAnimationSetter.class).to(LegacyBootAnimationSetter.class).in(Singleton.class);
    }
}
