/*
 * Points the copy-and-clean logic shared by DirectoryCollector at the PathProvider data directory,
 * listed in the report under the name App_Data.
 */
package app.catalog.detection;

import java.io.File;

import javax.inject.Inject;

import app.storage2.PathProvider;

public final class AppDataCollector extends DirectoryCollector {
    @Inject
    public AppDataCollector(PathProvider environment) {
        super(environment);
    }

    @Override
    public String getName2() {
        return "App_Data";
    }

    @Override
    public File getSourceDir() {
        return new File(this.getEnvironment().getDataDirectory());
    }
}
