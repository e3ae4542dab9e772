package app.binding;

import com.google.inject.AbstractModule;

/**
 * Base of the modules that bind through the binding DSL ({@link app.binding.dsl.BindingDsl}):
 * a plain Guice module whose {@code binder()} the DSL is handed.
 */
public abstract class BindingModule extends AbstractModule {
}
