/*
 * A secure-settings module for the device-model recipe group named in its annotation, on Android M
 * and later, with module priority 10. It matches the P variant except for its lower version floor
 * and its manager, SotiSyveTro116SecureSettingsManager. It also binds one SettingsAccessor built
 * from the stored Context.
 */
package app.settings;

import android.content.Context;
import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ModulePriority;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import mdm.settings.SettingsAccessor;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;
import net.quaritor.mobicontrol.settingscontrol.SotiSyveTro116SecureSettingsManager;

@ManagedModes
@ModulePriority(10)
@RecipeGroup(DeviceModel2.SOTI_ANDROID_PLUS_MDM_116)
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("secure-settings")
public class SotiSyveTro116SecureSettingsModule extends AfwSecureSettingsModule {
    private final Context context;

    public SotiSyveTro116SecureSettingsModule(Context context) {
        this.context = context;
    }

    @Override
    protected void bindSecureSettings() {
        // One accessor is created while the module configures and is bound as an instance, so
        // every injection gets that same object.
        bind(SettingsAccessor.class).toInstance(new SettingsAccessor(context));
        bind(SecureSettingsManager.class).to(
                SotiSyveTro116SecureSettingsManager.class);
    }
}
