/*
 * Guice setup for lockdown: configure runs the base configuration first, then binds the lockdown
 * handler and the kiosk store. Each bind step is a protected hook a subclass can override to swap
 * one binding.
 */
package lockdown;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.lockdown.LicensedLockdownFeature;

public abstract class AbstractLockdownModule extends LockdownBaseModule {

    @Override
    public void configure() {
        super.configure();

        bindLockdownHandler();
        bindKioskStore();
    }

    @Override
    protected void bindLockdownProcessor() {
        bind(LockdownController3.class).to(LicensedLockdownFeature.class).in(Singleton.class);
    }

    @Override
    protected void bindUriLauncherMappings() {
        super.bindUriLauncherMappings();

        // The "launchenablesystem" key is added after the base class's mappings, so those stay
        // registered.
        getUriLauncherMapBinder().addBinding("launchenablesystem").to(DefaultLauncherStartManager.class);
    }

    protected void bindLockdownHandler() {
        bind(LockdownControl.class).to(LauncherEnableBlocker.class).in(Singleton.class);
    }

    protected void bindKioskStore() {
        bind(UserPresentReceiver.class).in(Singleton.class);
    }
}
