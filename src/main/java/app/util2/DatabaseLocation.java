/*
 * Locates a database file by name: the injected file name is resolved through
 * Context.getDatabasePath, which places it in the app's database directory, and FileLocation
 * builds its path accessors on that result.
 */
package app.util2;

import android.content.Context;

import java.io.File;

import javax.inject.Inject;

import agent.storage.DataFileName;

public class DatabaseLocation extends FileLocation
{
	private final Context context;

	@Inject
	public DatabaseLocation(@DataFileName String databaseFileName, Context context) {
		super(databaseFileName);
		this.context = context;
	}

	@Override
	public File resolve(String databaseFileName) {
		return context.getDatabasePath(databaseFileName);
	}
}
