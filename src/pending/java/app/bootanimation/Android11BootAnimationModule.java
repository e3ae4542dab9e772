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
 * Android R and later, models T81 and T81N_UP. Uses the remote setter as a singleton and shares
 * the "boot-animation" id with Android10BootAnimationModule.
 */
@VersionRange(min = Build.VERSION_CODES.R)
@ManagedModes
@RecipeGroup({
        Mdm.SOTI_MDM120,
        Mdm.SOTI_MDM122,
        Mdm.SOTI_MDM125,
        Mdm.SOTI_MDM126,
        Mdm.SOTI_MDM127,
        Mdm.SOTI_MDM22})
@BindingGroup(value = {DeviceModel.T81, DeviceModel.T81N_UP})
@ModuleId("boot-animation")
@DetectorGroup(value = Vendor.GOOGLE)
public class Android11BootAnimationModule extends BootAnimationModuleBase {

    @Override
    protected void bindSetter() {
        bind(BootAnimationSetter.class).to(RemoteBootAnimationSetter.class).in(Singleton.class);
    }
}
