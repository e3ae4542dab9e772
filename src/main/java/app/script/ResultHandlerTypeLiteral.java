/*
 * Carries the JobScheduledScriptExecutor type as a Guice TypeLiteral binding target.
 */
package app.script;

import com.google.inject.TypeLiteral;

public final class ResultHandlerTypeLiteral extends TypeLiteral<JobScheduledScriptExecutor> {
}
