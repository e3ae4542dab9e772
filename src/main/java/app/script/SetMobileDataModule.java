/*
 * Adds the setmobiledata name to the shared script command map on configure, bound as a singleton
 * to MobileDataCommand, so scripts can call it by that name.
 */
package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import connectivity.MobileDataCommand;

@ModuleMarker
@ModuleId("setmobiledata")
public class SetMobileDataModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        final MapBinder<String, CommandRunner> myScriptCommandBinder = getScriptCommandBinder();

        myScriptCommandBinder.addBinding("setmobiledata").to(MobileDataCommand.class).in(Singleton.class);
    }
}
