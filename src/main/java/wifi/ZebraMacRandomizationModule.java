/*
 * For the ZEBRA_EMDK recipe from Android R, fills the vendor hook of MacRandomizationModule by
 * making ZebraMacRandomizationController the singleton MacRandomizationControl. That is the
 * control DisableMacRandomizationScript has injected.
 */
package wifi;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

@ManagedModes
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.R)
@ModuleId("mac-randomization")
public class ZebraMacRandomizationModule extends MacRandomizationModule {

    @Override
    protected void configureVendorBindings() {
        bind(MacRandomizationControl.class).to(ZebraMacRandomizationController.class).in(Singleton.class);
    }
}
