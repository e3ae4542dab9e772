/*
 * Guice module that binds the audit-log interfaces to their concrete classes. Each binding is in
 * singleton scope, so every injection point of a given interface shares one sink, one writer, one
 * config and one listener instance.
 */
package app.auditlog;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import audit.AuditConfigListener;
import audit.ConfigChangeAuditor;
import audit.AuditLogWriter;
import audit.FileAuditLogWriter;
import audit.AuditSink;
import audit.AuditLoggerConfig;
import audit.AuditLogSettings;
import audit.AuditLogger;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("audit-log")
public final class AuditLogModule extends AbstractModule {
    @Override
    protected void configure() {
        super.configure();
        bind(AuditSink.class).to(AuditLogger.class).in(Singleton.class);
        bind(AuditLogWriter.class).to(FileAuditLogWriter.class).in(Singleton.class);
        bind(AuditLoggerConfig.class).to(AuditLogSettings.class).in(Singleton.class);
        bind(AuditConfigListener.class).to(ConfigChangeAuditor.class).in(Singleton.class);
    }
}
