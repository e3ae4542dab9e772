/*
 * Provides the JavaScript engine and its supporting singletons, a dedicated scheduler thread, an
 * apply-command entry that checks engine status, a snapshot item for the custom API version, and a
 * named entry in a script-runner map.
 */
package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import app.concurrency.JavaScriptScheduler;
import app.kiosk.McScriptRunner;
import app.kiosk.ScriptRunner;
import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import javascript.engine.EngineStatusCheck;
import javascript.engine.JavaScriptCustomApiVersionProvider;
import javascript.engine.JavaScriptExecutor;
import javascript.engine.ShutdownListener;
import javascript.engine.TimeoutSettings;
import jscallback.CallbackHandler;

/**
 * JavaScriptModule is used for provisioning JavaScript related items.
 */

@ManagedModes
@ModuleId("javascript")
public class JavaScriptModule extends BaseBindingsModule {

    @Override
    public void configure() {
        // dedicated single thread
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(runnable -> new Thread(runnable, "javascript"));
        // The scheduler is created eagerly at configure time and bound under the
        // JavaScriptScheduler qualifier; its single thread is named "javascript".
        bind(ScheduledExecutorService.class).annotatedWith(JavaScriptScheduler.class).toInstance(scheduledExecutorService);
        bind(ShutdownListener.class).in(Singleton.class);
        bind(TimeoutSettings.class).in(Singleton.class);
        // engine
        bind(JavaScriptExecutor.class).in(Singleton.class);
        bind(CallbackHandler.class).in(Singleton.class);
        // The apply-command key is mixed case, unlike the lower-case script-command names
        // elsewhere.
        getApplyCommandBinder().addBinding("JavaScriptEngine").to(EngineStatusCheck.class).in(Singleton.class);
        getSnapshotItemBinder().addBinding().to(JavaScriptCustomApiVersionProvider.class);

        //Script runner
        MapBinder<String, ScriptRunner> mapBinder = MapBinder.newMapBinder(binder(), String.class, ScriptRunner.class);
        // Unscoped, so a new McScriptRunner is made each time this entry is provisioned.
        mapBinder.addBinding("mcscript").to(McScriptRunner.class);
    }
}
