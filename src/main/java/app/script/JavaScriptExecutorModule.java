/*
 * Binds JavaScriptCommandExecutor through the KotlinBindingModule binder using the
 * JavaScriptExecutorType literal. It then scopes that binding as a singleton through the wrapper's
 * delegate, so one executor instance is shared.
 */
package app.script;

import com.google.inject.Singleton;

import app.binding.KotlinBindingModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import binding.BindingWrapper;

/**
 * Registers a {@link JavaScriptCommandExecutor} under a {@link Singleton} scope.
 */
@ManagedModes
@ModuleId("javascript-executor")
public class JavaScriptExecutorModule extends KotlinBindingModule {
    @Override
    public void configure() {
        JavaScriptExecutorType scriptService = new JavaScriptExecutorType();
        BindingWrapper<JavaScriptCommandExecutor> javaScriptTypeBindingBuilder =
                new BindingWrapper<>(getKotlinBinder().bind(scriptService));
        javaScriptTypeBindingBuilder.getDelegate().in(Singleton.class);
    }
}
