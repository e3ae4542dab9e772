/*
 * Lockdown bindings for the LG_MDM1 and LG_MDM2 models on Lollipop and above, layered on
 * LgLockdownModule by overriding its binding hooks. configure keeps the parent's bindings and adds
 * one for AppLaunchController, the dependency LgAppLaunchController uses for enabling and
 * disabling apps. The overrides bind the manual blacklist source, LockdownManagerImpl as the
 * processor and LgAppLaunchController as the launcher control, each as a singleton.
 */
package lockdown;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.lockdown.LockdownManagerImpl;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ModuleMarker
@RecipeGroup({DeviceModel2.LG_MDM1, DeviceModel2.LG_MDM2})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.LG)
@ModuleId("lockdown")
public class LgLockdownModule2 extends LgLockdownModule {

    @Override
    protected void configure() {
        super.configure();
        // No scope is given, so each injection point gets a new AppLaunchController.
        bind(AppLaunchController.class);
    }

    @Override
    protected void bindForegroundTrackers() {
        bind(LockdownBlacklistSource.class).to(ManualBlacklistLockdown.class).in(Singleton.class);
    }

    @Override
    protected void bindLockdownProcessor() {
        bind(LockdownController3.class).to(LockdownManagerImpl.class).in(Singleton.class);
    }

    @Override
    protected void bindLauncherManager() {
        bind(LockdownControl.class).to(LgAppLaunchController.class).in(Singleton.class);
    }

}
