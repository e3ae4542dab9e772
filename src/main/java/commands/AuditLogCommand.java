/*
 * Runs the audit-log settings command by asking the injected updater to schedule an update and
 * returning OK. The arguments array must be non-null, but its contents are never read.
 */
package commands;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import audit.AuditConfigUpdater;

public final class AuditLogCommand implements CommandRunner {
    public static final String COMMAND_NAME = "setauditlogsettings";

    public static final Companion COMPANION = new Companion(null);

    private final AuditConfigUpdater auditLogProcessor;

    @Inject
    public AuditLogCommand(AuditConfigUpdater auditLogProcessor) {
        // A null updater is rejected at construction with an exception that names the parameter.
        Intrinsics.checkNotNullParameter(auditLogProcessor, "processor");
        this.auditLogProcessor = auditLogProcessor;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        Intrinsics.checkNotNullParameter(arguments, "arguments");
        // OK reflects only that scheduleUpdate returned without throwing.
        auditLogProcessor.scheduleUpdate();
        ScriptResult scriptResult = ScriptResult.OK;
        Intrinsics.checkNotNullExpressionValue(scriptResult, "OK");
        return scriptResult;
    }

    /**
     * Stateless holder with no members beyond its constructors.
     */
    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
