/*
 * Guice module for the splash screen. It binds StartStoppable to a single shared
 * RestrictionsLockdownHandler and binds LockdownToggle to StatusBarLockdown without any scope.
 */
package app.kiosk;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import lockdown.LockdownToggle;
import lockdown.RestrictionsLockdownHandler;
import lockdown.StartStoppable;
import lockdown.StatusBarLockdown;

import app.modules.ModuleMarker;
import app.modules.ModuleId;

@ModuleMarker
@ModuleId("splashscreen")
public class SplashScreenBindingsModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(StartStoppable.class).to(RestrictionsLockdownHandler.class).in(Singleton.class);
        bind(LockdownToggle.class).to(StatusBarLockdown.class);
    }
}
