/*
 * Hands a reload of the audit logger configuration to the execution pipeline as a task. The
 * Pipeline decides when and on which thread AuditLoggerConfig.update() runs, so scheduleUpdate
 * does not reload anything itself.
 */
package audit;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;

import execution.Pipeline;
import execution.SimpleTask;
import kotlin.jvm.internal.Intrinsics;

/**
 * Schedules audit log configuration updates.
 */
public final class AuditConfigUpdater {

    private final AuditLoggerConfig config;
    private final Pipeline executionPipeline;

    @Inject
    public AuditConfigUpdater(AuditLoggerConfig auditLoggerConfig, Pipeline executionPipeline) {
        // Both dependencies are required; a null argument throws at construction.
        Intrinsics.checkNotNullParameter(auditLoggerConfig, "auditLoggerConfig");
        Intrinsics.checkNotNullParameter(executionPipeline, "executionPipeline");
        this.config = auditLoggerConfig;
        this.executionPipeline = executionPipeline;
    }

    /**
     * Static accessor through which the anonymous task reads the private config.
     */
    public static final AuditLoggerConfig getConfig(AuditConfigUpdater updater) {
        return updater.config;
    }

    /**
     * Runs {@link AuditLoggerConfig#update()} through the execution pipeline.
     */
    public final void scheduleUpdate() {
        executionPipeline.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                AuditConfigUpdater.getConfig(AuditConfigUpdater.this).update();
            }
        });
    }
}
