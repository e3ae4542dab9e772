/*
 * Guice helper module for lockdown support services. configure binds the collapse-panel service
 * and then calls three protected hooks that bind the launcher manager, the kiosk toggle and the
 * feature-state toggle, so a subclass can replace any one group.
 */
package lockdown;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.lockdown3.DelayedLauncherLockdown;
import app.lockdown3.HomeLauncherManager;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("lockdown-helper")
public class LockdownModule2 extends AbstractModule {
    protected void bindSingletons() {
        // DelayedLauncherLockdown is made a singleton so that the HomeLauncherManager link below
        // resolves to the same shared instance.
        bind(DelayedLauncherLockdown.class).in(Singleton.class);
        bind(HomeLauncherManager.class).to(DelayedLauncherLockdown.class).in(Singleton.class);
    }

    protected void bindHelpers() {
        // Unscoped, so each injection gets a new stub.
        bind(FeatureStateToggle.class).to(UnsignedFeatureStateStub.class);
    }

    @Override
    protected void configure() {
        bind(CollapsePanelService.class).in(Singleton.class);
        bindSingletons();
        bindTaskHelper();
        bindHelpers();
    }

    protected void bindTaskHelper() {
        bind(KioskToggle.class).to(LockdownDelegate.class).in(Singleton.class);
    }
}
