/*
 * Module under the lockdown-authentication id that binds LockdownStateListener, LockdownHandler
 * and KioskWiper to no-op singletons. LockdownAuthenticationModule uses the same id and keys but
 * binds them to AFW implementations.
 */
package lockdown;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import kiosk.wipe.KioskWiper;
import kiosk.wipe.NoOpKioskWiper;
import lockdown.auth.LockdownHandler;
import lockdown.auth.LockdownStateListener;
import lockdown.auth.NoOpAuthenticatorHandler;
import lockdown.auth.NoOpLockdownHandler;

@ManagedModes
@ModuleId("lockdown-authentication")
public class LockdownAuthenticationBindings extends AbstractModule {

    @Override
    protected void configure() {
        bind(LockdownStateListener.class).to(NoOpAuthenticatorHandler.class).in(Singleton.class);
        bind(LockdownHandler.class).to(NoOpLockdownHandler.class).in(Singleton.class);
        bind(KioskWiper.class).to(NoOpKioskWiper.class).in(Singleton.class);
    }
}
