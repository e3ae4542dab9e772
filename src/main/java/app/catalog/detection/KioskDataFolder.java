/*
 * Directory collector named Kiosk_Data that takes its files from the path provider's kiosk
 * directory, resolved again on every getSourceDir call.
 */
package app.catalog.detection;

import app.storage2.PathProvider;

import java.io.File;

import javax.inject.Inject;

public final class KioskDataFolder extends DirectoryCollector {
	@Inject
	public KioskDataFolder(PathProvider environment) {
		super(environment);
	}

	@Override
	public String getName2() {
		return "Kiosk_Data";
	}

	@Override
	public File getSourceDir() {
		return new File(getEnvironment().getKioskDirectory());
	}
}
