/*
 * Guice module wiring the enterprise plugin observer. It makes EnterpriseStatusTracker,
 * AdminActivator, EnterpriseServiceManager and EnterpriseAdminMonitor singletons, and links
 * ActivityStopper, EnterpriseServiceDelegate and StopActivityManager to implementations.
 */
package app.policy;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.admin.ActivityStopper;
import app.admin.AdminActivator;
import app.admin.EnterpriseAdminMonitor;
import app.admin.EnterpriseServiceDelegate;
import app.admin.EnterpriseServiceManager;
import app.admin.EnterpriseStatusTracker;
import app.modules.ModuleId;
import net.quaritor.mobicontrol.appcontrol.HiddenStopActivityManager;
import net.quaritor.mobicontrol.appcontrol.StopActivityManager;

@ModuleId("soti-enterprise-plugin-observer")
public class EnterpriseObserverModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(EnterpriseStatusTracker.class).in(Singleton.class);
        // AdminActivator is itself bound as a singleton, so every ActivityStopper injection gets
        // that same instance; EnterpriseServiceDelegate shares the EnterpriseServiceManager
        // singleton the same way.
        bind(ActivityStopper.class).to(AdminActivator.class);
        bind(AdminActivator.class).in(Singleton.class);
        bind(EnterpriseServiceDelegate.class).to(EnterpriseServiceManager.class);
        // This module gives HiddenStopActivityManager no scope.
        bind(StopActivityManager.class).to(HiddenStopActivityManager.class);
        bind(EnterpriseServiceManager.class).in(Singleton.class);
        bind(EnterpriseAdminMonitor.class).in(Singleton.class);
    }
}
