/*
 * Guice module for Android Lollipop and later that binds lockdown pieces for the splash screen.
 * configure calls the configureSplashBindings hook first, and subclasses override that hook to
 * choose the usage stats checker. It then binds the status bar overlay through its provider and
 * the lock screen start-stop object as singletons.
 */
package app.kiosk;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.permissions.UsageStatsAccessChecker;
import app.permissions.UsageStatsPermissionChecker;
import lockdown.LockScreenLockdown;
import lockdown.LockdownToggle;
import lockdown.StartStoppable;
import lockdown.StatusBarLockdown;
import lockdown.StatusBarOverlay;
import lockdown.StatusBarOverlayProvider;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@ModuleId("splashscreen")
public class SplashScreenModule extends AbstractModule {
    @Override
    protected void configure() {
        configureSplashBindings();
        bind(StatusBarOverlay.class).toProvider(StatusBarOverlayProvider.class).in(Singleton.class);
        bind(StartStoppable.class).to(LockScreenLockdown.class).in(Singleton.class);
        // No scope is given, so Guice builds a new StatusBarLockdown for each injection.
        bind(LockdownToggle.class).to(StatusBarLockdown.class);
    }

    protected void configureSplashBindings() {
        bind(UsageStatsAccessChecker.class).to(UsageStatsPermissionChecker.class).in(Singleton.class);
    }
}
