/*
 * Template for managed permission modules: configure binds the result listener, calls the three
 * abstract hooks, then registers the pending-action worker and the two AFW script commands.
 */
package app.permission;

import com.google.inject.Singleton;

import app.modules.ActionLaunchModule;
import app.pending.PendingActionType;

public abstract class PermissionModuleBase extends ActionLaunchModule {

    @Override
    protected void configure() {
        bind(PermissionResultListener.class).to(PermissionStateReporter.class).in(Singleton.class);
        // Subclasses supply the grantor, handler and coordinator bindings; each hook must bind its
        // type only once, or Guice rejects the duplicate.
        bindGrantor();
        bindHandlers();
        bindCoordinator();
        getPendingActionWorkerBinder().addBinding(PendingActionType.PERMISSION_GRANT).to(PermissionFragment.class);
        getScriptCommandBinder().addBinding("afw_set_permission_grant_state").to(GrantPermissionCommand.class);
        getScriptCommandBinder().addBinding("afw_set_permission_policy").to(PermissionPolicyCommand.class);
    }

    abstract void bindGrantor();

    abstract void bindHandlers();

    abstract void bindCoordinator();
}
