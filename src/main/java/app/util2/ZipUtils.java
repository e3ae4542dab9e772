/*
 * Helpers for building zip archives: picking a zip file path that does not yet exist, creating
 * entries stamped with a file's modification time, and deleting a file by path.
 */
package app.util2;

import java.io.File;
import java.util.zip.ZipEntry;

public final class ZipUtils {
	private static final String ZIP_EXTENSION = ".zip";

	private ZipUtils() {
	}

	public static boolean deleteFile(String filePath) {
		if(!StringUtils.isBlank(filePath)) {
			return fileOf(filePath).delete();
		}
		return false;
	}

	private static File fileOf(String filePath) {
		return new File(filePath);
	}

	private static File uniqueFile(String path, String extension) {
		File zipFile = new File(path + extension);
		// Tries "path.zip", then "path(1).zip", "path(2).zip" and so on until a name is free; the
		// file itself is not created.
		for (int i = 1; zipFile.exists(); i++) {
			zipFile = fileOf(path + "(" + i + ")" + extension);
		}
		return zipFile;
	}

	public static ZipEntry zipEntryFor(String name, File file) {
		ZipEntry zipEntry = new ZipEntry(name);
		// File.lastModified returns 0 when the file does not exist, giving the entry a zero time.
		zipEntry.setTime(file.lastModified());
		return zipEntry;
	}

	public static String uniqueZipPath(String path) {
		// A directory keeps its full name, so "/data/logs" becomes "/data/logs.zip"; a file's path
		// first goes through FileUtils2.stripExtension.
		if (new File(path).isDirectory()) {
			return uniqueFile(path, ZIP_EXTENSION).getAbsolutePath();
		}

		return uniqueFile(FileUtils2.stripExtension(path), ZIP_EXTENSION).getAbsolutePath();
	}
}
