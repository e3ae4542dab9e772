package app.script;

import com.google.inject.TypeLiteral;

/**
 * Type literal for the {@link JavaScriptCommandExecutor}.
 */
public final class JavaScriptExecutorType extends TypeLiteral<JavaScriptCommandExecutor> {}
