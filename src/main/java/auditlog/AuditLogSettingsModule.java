/*
 * Binds AuditConfigUpdater as a singleton and maps the script command setauditlogsettings to
 * AuditLogCommand, also as a singleton, so every script invocation reuses one command instance.
 */
package auditlog;

import com.google.inject.Singleton;

import commands.AuditLogCommand;

import audit.AuditConfigUpdater;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ModuleId("audit-log-settings")
@ManagedModes
public final class AuditLogSettingsModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(AuditConfigUpdater.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("setauditlogsettings").to(AuditLogCommand.class).in(Singleton.class);
    }
}
