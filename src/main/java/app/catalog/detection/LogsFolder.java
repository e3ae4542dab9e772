/*
 * Directory collector, also named Logs, whose source is the directory returned by
 * getKnoxlogDirectory, resolved again on every getSourceDir call.
 */
package app.catalog.detection;

import app.storage2.PathProvider;

import java.io.File;

import javax.inject.Inject;

public final class LogsFolder extends DirectoryCollector {

	@Inject
	public LogsFolder(PathProvider environment) {
		super(environment);
	}

	@Override
	public String getName2() {
		return "Logs";
	}

	@Override
	public File getSourceDir() {
		return new File(getEnvironment().getKnoxlogDirectory());
	}
}
