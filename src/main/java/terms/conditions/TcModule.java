/*
 * Guice module for the T&C feature. It binds storage, service and workflow as singletons so they
 * share one state, and registers the "TC" apply command and the TC pending-action worker under
 * their keys.
 */
package terms.conditions;

import com.google.inject.Singleton;

import app.modules.ActionLaunchModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import app.pending.PendingActionType;

@ManagedModes
@ModuleId("terms-and-conditions")
public class TcModule extends ActionLaunchModule {

    @Override
    protected void configure() {
        bind(TcStorage.class).in(Singleton.class);
        bind(TcAgentService.class).in(Singleton.class);
        bind(TcWorkflow.class).in(Singleton.class);

        getApplyCommandBinder().addBinding(TcApplyCommand.TYPE).to(TcApplyCommand.class).in(Singleton.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.TC_TYPE).to(TcPendingActionWorker.class);
    }
}
