/*
 * Guice module for Android 5.0 and later that binds NotificationStore to one shared
 * StatusNotificationService, which works through the active notification listener service.
 */
package app.notification;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@ModuleId("notification-manager")
public class LollipopNotificationModule extends AbstractModule {
	@Override
	protected void configure() {
		bind(NotificationStore.class).to(StatusNotificationService.class).in(Singleton.class);
	}
}
