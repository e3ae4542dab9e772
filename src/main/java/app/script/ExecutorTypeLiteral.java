/*
 * Carries the JavaScriptCommandExecutor type as a Guice TypeLiteral binding key.
 */
package app.script;

import com.google.inject.TypeLiteral;

public final class ExecutorTypeLiteral extends TypeLiteral<JavaScriptCommandExecutor> {
}
