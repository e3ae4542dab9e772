/*
 * Binds Engine to RhinoEngine and JobFactory to DefaultJobFactory, each as a singleton, so every
 * consumer of either interface in the injector shares one instance.
 */
package app.script;

import com.google.inject.Singleton;

import javascript.engine.DefaultJobFactory;
import javascript.engine.Engine;
import javascript.engine.JobFactory;
import javascript.engine.RhinoEngine;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("JavaScriptEngine")
public class JavaScriptEngineModule extends BaseBindingsModule {

    @Override
    public void configure() {
        bind(Engine.class).to(RhinoEngine.class).in(Singleton.class);
        bind(JobFactory.class).to(DefaultJobFactory.class).in(Singleton.class);
    }

}
