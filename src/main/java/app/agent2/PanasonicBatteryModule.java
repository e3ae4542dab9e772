/*
 * Hardware module that overrides HardwareModule2's battery info hook so BatteryInfo resolves to a
 * singleton BatteryInfoProvider, which reads its values from the vendor API. Its annotations tie
 * it to a vendor detector group, a recipe group and Android 5.1 or later.
 */
package app.agent2;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ModuleMarker
@RecipeGroup(DeviceModel2.PANASONIC_MDM1)
@DetectorGroup({Vendor2.PANASONIC})
@ModuleId("hardware")
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP_MR1)
public class PanasonicBatteryModule extends HardwareModule2 {
    @Override
    protected void bindBatteryInfo() {
        bind(BatteryInfo.class).to(BatteryInfoProvider.class).in(Singleton.class);
    }
}
