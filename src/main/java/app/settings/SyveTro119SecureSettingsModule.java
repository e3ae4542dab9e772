/*
 * Binds, for API 23 and later on the three listed device models, a SettingsAccessor built from the
 * constructor's Context together with the non-Pie settings manager. The Pie sibling lists the same
 * models from API 28. Both modules carry priority 10 and share the secure-settings module id.
 */
package app.settings;

import android.content.Context;
import android.os.Build;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;
import net.quaritor.mobicontrol.settingscontrol.SotiSyveTro119SecureSettingsManager;

import mdm.settings.SettingsAccessor;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ModulePriority;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes
@ModulePriority(10)
@VersionRange(min = Build.VERSION_CODES.M)
@RecipeGroup({
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_119,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_124,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_127
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("secure-settings")
public class SyveTro119SecureSettingsModule extends AfwSecureSettingsModule {

    private final Context context;

    public SyveTro119SecureSettingsModule(Context context) {
        this.context = context;
    }

    @Override
    protected void bindSecureSettings() {
        // This is one shared accessor instance, so the Context must be supplied when the module is
        // constructed.
        bind(SettingsAccessor.class).toInstance(new SettingsAccessor(context));
        bind(SecureSettingsManager.class).to(SotiSyveTro119SecureSettingsManager.class);
    }
}
