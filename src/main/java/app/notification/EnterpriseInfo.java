/*
 * Guice module that, through configureExtras, binds NotificationSettingsManager to
 * AppNotificationSettingsService as one shared instance; the class annotations set its module ID,
 * the device, recipe and vendor groups it belongs to, and Android 10 (Q) as the lowest supported
 * version.
 */
package app.notification;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.BindingGroup;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes
@RecipeGroup({DeviceModel2.SOTI_MDM120, DeviceModel2.SOTI_MDM122, DeviceModel2.SOTI_MDM125,
        DeviceModel2.SOTI_MDM126, DeviceModel2.SOTI_MDM127, DeviceModel2.SOTI_MDM22})
@BindingGroup(DeviceModel.T81N)
@VersionRange(min = Build.VERSION_CODES.Q)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-notification-settings")
public class EnterpriseInfo extends NotificationSettingsModule {
    @Override
    void configureExtras() {
        bind(NotificationSettingsManager.class).to(AppNotificationSettingsService.class).in(Singleton.class);
    }
}
