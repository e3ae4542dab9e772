package app.script;

import com.google.inject.Singleton;

import app.binding.KotlinBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import bindinghelper.BindingBuilderHelper;

/**
 * Registers a {@link JavaScriptCommandExecutor} under a {@link Singleton} scope.
 */
@ManagedModes
@ModuleId("javascript-executor")
public class JavaScriptExecutorModule extends KotlinBindingsModule {
    @Override
    public void configure() {
        // The TypeLiteral subclass supplies the generic type for the binding. One executor
        // instance is then shared by every injection point.
        JavaScriptExecutorType scriptService = new JavaScriptExecutorType();
        BindingBuilderHelper<JavaScriptCommandExecutor> javaScriptTypeBindingBuilder =
                new BindingBuilderHelper<>(getKotlinBinder().bind(scriptService));
        javaScriptTypeBindingBuilder.build().in(Singleton.class);
    }
}
