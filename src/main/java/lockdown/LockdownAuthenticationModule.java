/*
 * For the AFW_MANAGED_DEVICE recipe group and the Google detector group, binds
 * LockdownStateListener to LockdownAuthAppManager, LockdownHandler to LockdownAuthEventHandler and
 * KioskWiper to AfwKioskDataWipeManager, each as a singleton. LockdownAuthenticationBindings
 * shares this module id and these keys but binds them to no-op classes.
 */
package lockdown;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import kiosk.wipe.AfwKioskDataWipeManager;
import kiosk.wipe.KioskWiper;
import lockdown.auth.LockdownAuthAppManager;
import lockdown.auth.LockdownAuthEventHandler;
import lockdown.auth.LockdownHandler;
import lockdown.auth.LockdownStateListener;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("lockdown-authentication")
public class LockdownAuthenticationModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(LockdownStateListener.class).to(LockdownAuthAppManager.class).in(Singleton.class);
        bind(LockdownHandler.class).to(LockdownAuthEventHandler.class).in(Singleton.class);
        bind(KioskWiper.class).to(AfwKioskDataWipeManager.class).in(Singleton.class);
    }
}
