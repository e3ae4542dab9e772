/*
 * A secure-settings module for a second device-model recipe group, on Android S and later, with
 * module priority 10. It binds one SettingsAccessor built from its Context and binds
 * SecureSettingsManager to SotiSyveTro127SecureSettingsManager. Unlike the 116 variants, it is
 * final, its constructor is marked for injection, and it rejects a null Context.
 */
package app.settings;

import android.content.Context;
import android.os.Build;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;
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
import net.quaritor.mobicontrol.settingscontrol.SotiSyveTro127SecureSettingsManager;

@ManagedModes
@ModulePriority(10)
@RecipeGroup(DeviceModel2.SOTI_ANDROID_PLUS_MDM_127)
@VersionRange(min = Build.VERSION_CODES.S)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("secure-settings")
public final class SotiSyveTro127SecureSettingsModule extends AfwSecureSettingsModule {

    private final Context context;

    @Inject
    public SotiSyveTro127SecureSettingsModule(Context context) {
        super();
        // This throws at once on a null context, before the field is set, so configure never
        // builds an accessor from null.
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    protected void bindSecureSettings() {
        // The accessor instance is created once during configuration and shared by all injections.
        bind(SettingsAccessor.class).toInstance(new SettingsAccessor(context));
        bind(SecureSettingsManager.class).to(SotiSyveTro127SecureSettingsManager.class);
    }
}
