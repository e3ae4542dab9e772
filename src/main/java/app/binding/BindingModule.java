package app.binding;

/**
 * Base of the modules that bind through the binding DSL ({@link app.binding.dsl.BindingDsl}):
 * a plain Guice module whose {@code binder()} the DSL is handed (also as {@code getKotlinBinder()}).
 */
public abstract class BindingModule extends KotlinBindingModule {
}
