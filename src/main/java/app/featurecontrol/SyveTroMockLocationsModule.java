/*
 * Module annotated for nine listed device models on Android M and later, and it shares the id
 * disable-mock-locations with DisableMockLocationsModule. Through the bindMockLocationPolicy hook,
 * it binds MockLocationSetting to the imported manager class instead of the app-ops version.
 */
package app.featurecontrol;

import android.os.Build;

import net.quaritor.mobicontrol.feature.application.SotiSyveTro110DisableMockLocationsManager;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

@ManagedModes
@RecipeGroup({DeviceModel2.SOTI_ANDROID_PLUS_MDM_110, DeviceModel2.SOTI_ANDROID_PLUS_MDM_111, DeviceModel2.SOTI_ANDROID_PLUS_MDM_112, DeviceModel2.SOTI_ANDROID_PLUS_MDM_113, DeviceModel2.SOTI_ANDROID_PLUS_MDM_115, DeviceModel2.SOTI_ANDROID_PLUS_MDM_116, DeviceModel2.SOTI_ANDROID_PLUS_MDM_119, DeviceModel2.SOTI_ANDROID_PLUS_MDM_124, DeviceModel2.SOTI_ANDROID_PLUS_MDM_127})
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("disable-mock-locations")
public class SyveTroMockLocationsModule extends DisableMockLocationModule {
    @Override
    void bindMockLocationPolicy() {
        bind(MockLocationSetting.class).to(SotiSyveTro110DisableMockLocationsManager.class);
    }
}
