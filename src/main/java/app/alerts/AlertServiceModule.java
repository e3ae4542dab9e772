/*
 * Adds the scheduler binding and the reload script command to the base alert bindings, under the
 * "alerts" module id.
 */
package app.alerts;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import commands.ReloadAlertSchedulesCommand;

@ModuleId("alerts")
@ManagedModes
public class AlertServiceModule extends AlertModule {

    @Override
    protected void bindAlertItems() {
        super.bindAlertItems();
    }

    @Override
    protected void configure() {
        super.configure();

        bindScheduler();
        // Lets scripts run ReloadAlertSchedulesCommand through the command name
        // __reloadalertschedules.
        getScriptCommandBinder().addBinding("__reloadalertschedules").to(ReloadAlertSchedulesCommand.class).in(Singleton.class);
    }

    /**
     * Hook that subclasses override to bind a different scheduler implementation.
     */
    protected void bindScheduler() {
        bind( AlertScheduler.class).in(Singleton.class);
    }
}
