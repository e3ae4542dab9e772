/*
 * Binds ForegroundComponent to the running-task implementation as a singleton. configure is final
 * and delegates to the protected bind step, so subclasses can only change which implementation is
 * bound.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("foreground-activities")
public class Generic40ForegroundComponentModule extends BaseBindingsModule {
    protected void bindTopRunningComponent() {
        bind(ForegroundComponent.class).to(Generic40ForegroundComponent.class).in(Singleton.class);
    }

    @Override
    protected final void configure() {
        bindTopRunningComponent();
    }
}
