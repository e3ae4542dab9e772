/*
 * Directory collector named Shared_Data that takes its files from the path provider's shared
 * directory, resolved again on every getSourceDir call.
 */
package app.catalog.detection;

import app.storage2.PathProvider;

import java.io.File;

import javax.inject.Inject;

public final class SharedDataFolder extends DirectoryCollector {
	@Inject
	public SharedDataFolder(PathProvider environment) {
		super(environment);
	}

	@Override
	public String getName2() {
		return "Shared_Data";
	}

	@Override
	public File getSourceDir() {
		return new File(getEnvironment().getSharedDirectory());
	}
}
