/*
 * Lockdown module for managed devices in the annotated group from API 28, extending
 * AfwLockdownModule2 with its own choices: the launcher blacklist source, the kiosk start handler,
 * the "launch" URI handler, a no-op floating home control and the device admin lock task listener.
 */
package lockdown;

import com.google.inject.Singleton;

import app.kiosk.KioskStartHandler;
import app.kiosk.LaunchNoUserActionHandler;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = 28)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("lockdown")
public class AfwLockdownModule3 extends AfwLockdownModule2 {

    @Override
    protected void configure() {
        super.configure();
        // The singleton scope matters: KioskLayoutSwitcher keeps its kiosk-active flag in a field,
        // so a second instance would start with the flag false and ignore agent activity.
        bind(KioskLayoutSwitcher.class).in(Singleton.class);
    }

    @Override
    protected void bindForegroundTrackers() {
        bind(LockdownBlacklistSource.class).to(NonSotiLauncherBlacklist.class).in(Singleton.class);
    }

    @Override
    protected void bindHostServices() {
        bind(KioskStartHandler.class).in(Singleton.class);
    }

    @Override
    protected void bindUriLauncher() {
        // Adds the "launch" key to the URI launcher map binder, pointing it at
        // LaunchNoUserActionHandler.
        getUriLauncherMapBinder().addBinding("launch").to(LaunchNoUserActionHandler.class);
    }

    @Override
    protected void bindKioskServices() {
        bind(FloatingHomeControl.class).to(NoOpLockdownControl.class).in(Singleton.class);
    }

    @Override
    protected void bindLockdownServices() {
        bind(LockdownStateListener.class).to(DeviceAdminLockTask.class).in(Singleton.class);
    }
}
