/*
 * Lockdown module for the Honeywell and Intermec detector group. It binds the lockdown control,
 * the blacklist source and the controller as singletons, and binds the lockdown policy unscoped.
 * configure is final, so a subclass changes only the autoinstall binding, by overriding
 * bindAutoinstallLauncher.
 */
package lockdown;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.lockdown.LockdownManagerImpl;

import app.kiosk.HomeDefaultPackageListener;
import app.kiosk.LockdownPolicy;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

@DetectorGroup({Vendor2.HONEYWELL, Vendor2.INTERMEC})
@ModuleId("lockdown")
public class HoneywellIntermecLockdownModule2 extends LockdownBaseModule {

    @Override
    public final void configure() {
        super.configure();
        bindAutoinstallLauncher();
        // No scope is given, so Guice creates a new HomeDefaultPackageListener for each injection.
        bind(LockdownPolicy.class).to(HomeDefaultPackageListener.class);
    }

    @Override
    protected void bindForegroundTrackers() {
        bind(LockdownBlacklistSource.class).to(BlacklistLockdownManager2.class)
                .in(Singleton.class);
    }

    @Override
    protected void bindLockdownProcessor() {
        bind(LockdownController3.class).to(LockdownManagerImpl.class).in(Singleton.class);
    }

    // Hook that configure calls after the base configuration.
    protected void bindAutoinstallLauncher() {
        bind(LockdownControl.class).to(HoneywellAutoinstallLockdown.class).in(Singleton.class);
    }
}
