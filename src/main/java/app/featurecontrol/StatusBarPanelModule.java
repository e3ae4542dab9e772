/*
 * Binds LockdownTask to one singleton StatusBarCollapser; configure is final, so subclasses cannot
 * change this binding.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import lockdown.LockdownTask;
import lockdown.StatusBarCollapser;

@ManagedModes
@ModuleId("status-bar-panel-manager")
public class StatusBarPanelModule extends AbstractModule {

    @Override
    protected final void configure() {
        bind(LockdownTask.class).to(StatusBarCollapser.class).in(Singleton.class);
    }
}
