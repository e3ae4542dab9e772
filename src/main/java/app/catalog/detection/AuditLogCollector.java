/*
 * Points the copy-and-clean logic shared by DirectoryCollector at the PathProvider audit log
 * directory, listed in the report under the name AuditLog.
 */
package app.catalog.detection;

import java.io.File;

import javax.inject.Inject;

import app.storage2.PathProvider;

public final class AuditLogCollector extends DirectoryCollector {
    @Inject
    public AuditLogCollector(PathProvider environment) {
        super(environment);
    }

    @Override
    public String getName2() {
        return "AuditLog";
    }

    @Override
    public File getSourceDir() {
        return new File(this.getEnvironment().getAuditLogDirectory());
    }
}
