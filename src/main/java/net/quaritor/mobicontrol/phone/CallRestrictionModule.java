/*
 * Registers DefaultApplyCallRestrictionHandler as the singleton apply command handler under the
 * key "CallRestriction", the same name as the settings section that CallRestrictionStorage reads.
 */
package net.quaritor.mobicontrol.phone;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

import com.google.inject.Singleton;

@ModuleId("call-restriction")
public class CallRestrictionModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        getApplyCommandBinder()
            .addBinding("CallRestriction")
            .to(DefaultApplyCallRestrictionHandler.class)
            .in(Singleton.class);
    }
}
