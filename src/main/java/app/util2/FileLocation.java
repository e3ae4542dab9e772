/*
 * Holds a file name and lets each subclass choose its directory through resolve; getFile calls
 * resolve afresh on every use, and both path getters read from that result.
 */
package app.util2;

import java.io.File;

import agent.storage.DataFileName;

public abstract class FileLocation
{
	private final String path;

	public FileLocation(@DataFileName String path) {
		this.path = path;
	}

	public String getAbsolutePath2() {
		return getFile().getAbsolutePath();
	}

	public String getParentPath() {
		return getFile().getParent();
	}

	public File getFile() {
		return resolve(path);
	}

	public abstract File resolve(String path);
}
