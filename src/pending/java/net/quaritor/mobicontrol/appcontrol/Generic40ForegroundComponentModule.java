package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.AlwaysOn;
import net.quaritor.mobicontrol.module.BaseModule;
import app.modules.ModuleId;

@AlwaysOn
@ModuleId("foreground-activities")
public class Generic40ForegroundComponentModule extends BaseModule {
    /**
     * Subclasses change only this binding. configure is final, so this module id always binds
     * exactly one ForegroundComponent.
     */
    protected void bindTopRunningComponent() {
        bind(ForegroundComponent.class).to(Generic40ForegroundComponent.class).in(Singleton.class);
    }

    @Override
    protected final void configure() {
        bindTopRunningComponent();
    }
}
