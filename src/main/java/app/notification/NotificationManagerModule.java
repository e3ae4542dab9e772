/*
 * Binds the notification store to the unsupported implementation as a singleton, so every
 * injection shares one instance.
 */
package app.notification;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("notification-manager")
public class NotificationManagerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(NotificationStore.class).to(UnsupportedNotificationService.class).in(Singleton.class);
    }
}
