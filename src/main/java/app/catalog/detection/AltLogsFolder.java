/*
 * Directory collector named Logs whose source is the path provider's logs directory, looked up
 * again on every getSourceDir call.
 */
package app.catalog.detection;

import app.storage2.PathProvider;

import java.io.File;

import javax.inject.Inject;

public final class AltLogsFolder extends DirectoryCollector {

	@Inject
	public AltLogsFolder(PathProvider environment) {
		super(environment);
	}

	@Override
	public String getName2() {
		return "Logs";
	}

	@Override
	public File getSourceDir() {
		return new File(getEnvironment().getLogsDirectory());
	}
}
