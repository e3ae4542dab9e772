/*
 * Guice module for the generic lockdown. On top of the base module's bindings, it registers
 * LockdownPendingDialog as the worker for GENERIC_LOCKDOWN pending actions and binds
 * AutoLaunchLockdown, LauncherChangeLockdownHandler and GenericLockdownLauncher as singletons.
 */
package lockdown;

import com.google.inject.Singleton;

import app.modules.ModuleId;
import app.pending.PendingActionType;

/**
 * Lockdown Module
 */
@ModuleId("lockdown")
public class GenericLockdownModule extends LockdownBaseModule {

    @Override
    protected void configure() {
        super.configure();
        // This is the same action type that AutoLaunchLockdown deletes on resume.
        getPendingActionWorkerBinder().addBinding(PendingActionType.GENERIC_LOCKDOWN).to(LockdownPendingDialog.class);
        bind(LockdownControl.class).to(AutoLaunchLockdown.class).in(Singleton.class);
    }

    @Override
    protected void bindLockdownProcessor() {
        bind(LockdownController3.class).to(LauncherChangeLockdownHandler.class).in(Singleton.class);
    }

    @Override
    protected void bindPolicies() {
        bind(LockdownListener.class).to(GenericLockdownLauncher.class).in(Singleton.class);
    }
}
