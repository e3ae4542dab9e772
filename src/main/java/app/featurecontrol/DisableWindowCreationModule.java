/*
 * Points WindowCreationToggle at DisableSystemErrorDialogsPolicy by overriding the
 * bindWindowCreationPolicy hook of WindowCreationModule. The annotations limit the module to
 * Google devices on Android 9 and later.
 */
package app.featurecontrol;

import android.os.Build;

import app.policy.DeviceModel2;
import static app.policy.DeviceModel2.AFW_COPE_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_MANAGED_DEVICE;
import static app.policy.Vendor2.GOOGLE;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

/**
 * Only the managed device and COPE managed device modes are listed. Profile-only modes get no
 * window-creation binding from this module.
 */
@RecipeGroup({
        AFW_MANAGED_DEVICE,
        AFW_COPE_MANAGED_DEVICE
})
@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup({
        GOOGLE
})
@ModuleId("disable-window-creation")
public class DisableWindowCreationModule extends WindowCreationModule {

    @Override
    protected void bindWindowCreationPolicy() {
        // One shared DisableSystemErrorDialogsPolicy serves every WindowCreationToggle request on
        // Google AFW devices running Android 9 and later.
        bind(WindowCreationToggle.class).to(DisableSystemErrorDialogsPolicy.class).in(Singleton.class);
    }
}
