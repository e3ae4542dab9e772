/*
 * Android M and later variant of the splash screen module under the same module id. It inherits
 * all other bindings and only swaps the usage stats checker for the splash screen permission
 * implementation.
 */
package app.kiosk;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.permissions.SplashScreenUsageStatsPermission;
import app.permissions.UsageStatsAccessChecker;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.M)
@ModuleId("splashscreen")
public class SplashScreenMarshmallowModule extends SplashScreenModule {
    @Override
    protected void configureSplashBindings() {
        bind(UsageStatsAccessChecker.class).to(SplashScreenUsageStatsPermission.class).in(Singleton.class);
    }
}
