/*
 * Wires the core script-execution services: the legacy executor under two interfaces, a dedicated
 * executor thread, the ScriptCommandHandler implementation, the retrying command listener, and the
 * scheduled-script store, feature and apply setting.
 */
package app.script;

import com.google.inject.Singleton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.feature.PayloadManager;
import zalrevan.FeatureBinding;
import zalrevan.ScheduleScriptsSettings;
import zalrevan.ScheduledScriptFeature;
import zalrevan.ScheduledScriptStore;

@ManagedModes
@ModuleId("script-core-java")
public class CoreJavaScriptModule extends BaseBindingsModule {
    @Override
    public void configure() {
        // The qualified ScriptService and ScriptRunner both link to LegacyScriptExecutor. Its own
        // singleton binding makes them share one instance.
        bind(ScriptService.class).annotatedWith(ScriptExecutorQualifier.class).to(LegacyScriptExecutor.class);
        bind(ScriptRunner.class).to(LegacyScriptExecutor.class);
        bind(LegacyScriptExecutor.class).in(Singleton.class);

        // The executor is created while the module is configured, not lazily. Its single thread is
        // named "script-executor".
        bind(ExecutorService.class).annotatedWith(IdleExecutor.class).toInstance(Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "script-executor")));
        // Unscoped, so each injection gets a new UnsupportedCommandHandler.
        bind(ScriptCommandHandler.class).to(UnsupportedCommandHandler.class);

        bind(CommandListener.class).to(RetryingScriptRunner.class);
        bind(RetryingScriptRunner.class).in(Singleton.class);

        bind(ScheduledScriptStore.class).in(Singleton.class);
        bind(PayloadManager.class).annotatedWith(FeatureBinding.class).to(ScheduledScriptFeature.class).in(Singleton.class);

        // Unscoped, so each provisioning of the "schedulescripts" entry creates a new
        // ScheduleScriptsSettings.
        getApplyCommandBinder().addBinding("schedulescripts").to(ScheduleScriptsSettings.class);
    }

}
