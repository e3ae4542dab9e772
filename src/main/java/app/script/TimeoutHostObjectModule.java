/*
 * Adds TimeoutTopMostPartialHostObject under the key "Timeout" in the top-most partial host object
 * map binder. The binding is unscoped, so a new instance is created each time it is provisioned.
 */
package app.script;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.topmost.TimeoutTopMostPartialHostObject;

/**
 * Registers the Timeout top-most partial host object.
 */
@ManagedModes
@ModuleId("TopMostPartialHostObject")
public class TimeoutHostObjectModule extends BaseBindingsModule {
    @Override
    public void configure() {
        getTopMostPartialHostObjectBinder()
                .addBinding("Timeout")
                .to(TimeoutTopMostPartialHostObject.class);
    }

}
