/*
 * Guice module for Android 6.0 and later that binds NotificationStore to one shared
 * MarshmallowNotificationService; it uses the same "notification-manager" module ID as the
 * Lollipop module.
 */
package app.notification;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("notification-manager")
public class MarshmallowNotificationModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(NotificationStore.class).to(MarshmallowNotificationService.class).in(Singleton.class);
    }
}
