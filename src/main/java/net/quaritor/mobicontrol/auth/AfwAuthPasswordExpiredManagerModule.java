/*
 * Guice module that binds AuthPasswordExpiredManager to the lock-task implementation, and binds
 * EnforceExpiredPasswordActivityManager. Both are singletons, so every injection point shares one
 * instance. The class annotations give the managed mode, detector group and module id.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.ManagedModes;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("auth-force-password-expired")
public class AfwAuthPasswordExpiredManagerModule extends AbstractModule {

    @Override
    protected void configure() {
        bindAuthPasswordExpiredManager();
        bind(EnforceExpiredPasswordActivityManager.class).in(Singleton.class);
    }

    public void bindAuthPasswordExpiredManager() {
        bind(AuthPasswordExpiredManager.class).to(AfwAuthPasswordExpiredManager.class).in(Singleton.class);
    }
}
