/*
 * Guice bindings for notification suppression: AllowListUpdater resolves to one shared
 * SuppressionController, and HideNotificationCommand is registered in the script command binder
 * under its COMMAND_NAME.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.os.Build;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

/**
 * SuppressionController calls snoozeNotification, added in Android 8.0, which is this floor.
 */
@ManagedModes
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("notification-suppression")
public final class HideNotificationModule extends BaseBindingsModule {
    @Override
    @SuppressLint("NewApi")
    public void configure() {
        bind(AllowListUpdater.class).to(SuppressionController.class).in(Singleton.class);
        this.getScriptCommandBinder().addBinding(HideNotificationCommand.COMMAND_NAME).to(HideNotificationCommand.class).in(Singleton.class);
    }
}
