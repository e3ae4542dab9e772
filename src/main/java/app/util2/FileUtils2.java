/*
 * File system helpers: writing and reading text and bytes, recursive deletion, path separator
 * rewriting, extension handling, encoding detection from the first two bytes, and numbered backup
 * rotation. updateCachedModifiedTime and getCachedModifiedTime work as a pair: when the file
 * system rejects or alters a requested modification time, the first stores the requested and
 * actual times in a SettingsStorage section named after the path's hash, and the second returns
 * the requested time while the file's real time is still the one recorded. Every delete, rename
 * and mkdirs result here is ignored.
 */
package app.util2;

import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileUtils2
{
	/**
	 * Keys for the requested modification time and for the time the file system actually kept,
	 * written by updateCachedModifiedTime and read by getCachedModifiedTime.
	 */
	public static final String MODIFIED_TIME_KEY = "mt";
	private static final String LAST_MODIFIED_KEY = "lmt";

	private static final int FF_BYTE = 0xff;
	private static final int FE_BYTE = 0xfe;

	private static final Logger LOG = LoggerFactory.getLogger(FileUtils2.class);
	private static final Pattern BACKSLASH_PATTERN =  Pattern.compile("\\\\");
	private static final Pattern SLASH_PATTERN =  Pattern.compile("/");
	private static final Pattern DOUBLE_SLASH_PATTERN =  Pattern.compile("//");

	private FileUtils2()
	{
	}

	/**
	 * Moves each ".i+1" to ".i", deleting ".i" first; with versions 3, ".2" becomes ".1" and ".3"
	 * becomes ".2", leaving ".3" free. A missing ".i+1" leaves ".i" as it is.
	 */
	private static void shiftBackups(String filePath, int versions)
	{
		for (int i = 1; i < versions; i++)
		{
			final File file1 = new File(filePath + "." + i);
			final File file2 = new File(filePath + "." + (i + 1));
			if (file2.exists())
			{
				if (file1.exists())
				{
					file1.delete();
				}
				file2.renameTo(file1);
			}
		}
	}

	/**
	 * Appends when append is true and writes "\n" after every line; the writer is closed even if a
	 * write fails.
	 */
	public static void writeLines(String filePath, Collection<String> lines, boolean append) throws IOException
	{
		final Writer writer = new FileWriter(filePath, append);
		try
		{
			for (final String line : lines)
			{
				writer.write(line);
				writer.append("\n");
			}
		}
		finally
		{
			writer.close();
		}
	}

	/**
	 * Storage is written only when the time could not be set or was altered; example: requesting
	 * 1500 on a file system that keeps 1000 stores mt 1500 and lmt 1000.
	 */
	public static void updateCachedModifiedTime(final File file, long mt, SettingsStorage storage)
	{
		boolean modTimesWereSetted = file.setLastModified(mt);
		boolean setTimeNotEqualsRequested = false;
		if (modTimesWereSetted)
		{
			long assignedModTime = file.lastModified();
			setTimeNotEqualsRequested = (assignedModTime != mt);
		}

		if (!modTimesWereSetted)
		{
			LOG.warn("cannot set last modification time [{}]. Write to Storage.", file.toString());
		}
		else if (setTimeNotEqualsRequested)
		{
			LOG.warn("modification time for {} truncated from {} to {}. Write to Storage.", file.toString(), mt, file.lastModified());
		}
		else
		{
			return;
		}

		// The key must match getCachedModifiedTime's computation exactly; the file needs a parent,
		// since a null parent makes withTrailingSeparator throw.
		String analyzedPath = withTrailingSeparator(file.getParent()) + file.getName();
		final SettingsSection section = storage.getSection(String.valueOf(analyzedPath.hashCode()));
		section.setValue(MODIFIED_TIME_KEY, StorageValue.of(mt));
		section.setValue(LAST_MODIFIED_KEY, StorageValue.of(file.lastModified()));
		storage.saveSection(section);
	}

	/**
	 * "a/b" becomes "a/b/" and "a/b/" is returned unchanged.
	 */
	public static String withTrailingSeparator(String path)
	{
		if (!path.endsWith(File.separator))
		{
			return path + File.separatorChar;
		}
		return path;
	}

	/**
	 * Always appends; println ends each line with the platform line separator, and the writers are
	 * closed outermost first.
	 */
	public static void printLines(List<String> fileContents, File f) throws IOException
	{
		FileWriter fw = null;
		BufferedWriter bw = null;
		PrintWriter pw = null;
		try
		{
			fw = new FileWriter(f, true);
			bw = new BufferedWriter(fw);
			pw = new PrintWriter(bw);

			for (String line : fileContents)
			{
				pw.print(line);
				pw.println();
			}
		}
		finally
		{
			StreamUtils.closeQuietly(pw);
			StreamUtils.closeQuietly(bw);
			StreamUtils.closeQuietly(fw);
		}
	}

	/**
	 * Removes everything under the directory but keeps the directory itself; a path that is not a
	 * directory is left alone.
	 */
	public static void deleteContents(String path)
	{
		File dir = new File(path);
		if (dir.isDirectory())
		{
			for (File child : listFilesOrEmpty(dir))
			{
				deleteRecursively(child);
			}
		}
	}

	public static void createParentDirectories(File file)
	{
		File parent = file.getParentFile();
		if (parent != null)
		{
			parent.mkdirs();
		}
	}

	public static void deleteFile(String path)
	{
		File file = new File(path);
		if (file.exists())
		{
			file.delete();
		}
	}

	/**
	 * Children are removed first because a directory must be empty before it can be deleted.
	 */
	public static void deleteRecursively(File file)
	{
		if (file.isDirectory())
		{
			File[] conents = file.listFiles();
			if (conents != null)
			{
				for (File child : conents)
				{
					deleteRecursively(child);
				}
			}
		}
		file.delete();
	}

	public static void deletePath(String path)
	{
		deleteRecursively(new File(path));
	}

	/**
	 * Reads two bytes and closes the stream: an FF FE pair or a zero second byte after a nonzero
	 * first means UTF-16LE, an FE FF pair or a zero first byte followed by a nonzero byte means
	 * UTF-16BE, and anything else, including an empty stream (two -1 reads), means UTF-8. "A"
	 * followed by a zero byte gives UTF-16LE.
	 */
	public static String detectBomEncoding(final InputStream inputStream) throws IOException
	{
		try
		{
			// Detect BOM
			final int first_char = inputStream.read();
			final int second_char = inputStream.read();

			if (isUtf16LeBom(first_char, second_char))
			{
				return "UTF-16LE";
			}

			if (isUtf16BeBom(first_char, second_char))
			{
				return "UTF-16BE";
			}

			return "UTF-8";

		}
		finally
		{
			StreamUtils.closeQuietly(inputStream);
		}
	}

	public static String detectFileEncoding(final String fileName) throws IOException
	{
		Preconditions2.checkNotEmpty(fileName, "fileName parameter can't be null or empty.");
		InputStream is = null;

		try
		{
			is = new FileInputStream(fileName);
			return detectBomEncoding(is);
		}
		finally
		{
			StreamUtils.closeQuietly(is);
		}
	}

	private static boolean isUtf16BeBom(final int first_char, final int second_char)
	{
		return ((first_char == 0) && (second_char != 0)) || ((first_char == FE_BYTE) && (second_char == FF_BYTE));
	}

	private static boolean isUtf16LeBom(final int first_char, final int second_char)
	{
		return ((first_char != 0) && (second_char == 0)) || ((first_char == FF_BYTE) && (second_char == FE_BYTE));
	}

	/**
	 * A null from list(), for a non-directory or an I/O error, becomes an empty array.
	 */
	public static String[] listFileNames(File dir)
	{
		final String[] result = dir.list();
		return (result == null) ? new String[0] : result;
	}

	/**
	 * Absent for both a null listing and an empty one, so a present result always holds at least
	 * one file.
	 */
	public static com.google.common.base.Optional<File[]> listFilesOptional(File dir, FileFilter filter)
	{
		final File[] result = dir.listFiles(filter);
		return ((result == null) || (result.length == 0)) ? com.google.common.base.Optional.<File[]>absent() : com.google.common.base.Optional.of(result);
	}

	public static File[] listFilesOrEmpty(File dir)
	{
		File[] result = dir.listFiles();
		return (result == null) ? new File[0] : result;
	}

	/**
	 * "a/b" becomes "a\b"; the replacement string is one escaped backslash.
	 */
	public static String toBackslashes(String path)
	{
		return SLASH_PATTERN.matcher((path)).replaceAll("\\\\");

	}

	/**
	 * The loop repeats because replaceAll does not rescan its own output: "a///b" first becomes
	 * "a//b" and then "a/b". Leading double slashes collapse as well.
	 */
	public static String toForwardSlashes(String path)
	{
		String result = BACKSLASH_PATTERN.matcher((path)).replaceAll("/");
		while (DOUBLE_SLASH_PATTERN.matcher((result)).find())
		{
			result = DOUBLE_SLASH_PATTERN.matcher((result)).replaceAll("/");
		}
		return result;
	}

	/**
	 * Loads the whole file into memory.
	 */
	public static byte[] readBytes(String filePath) throws IOException
	{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final FileInputStream fis = new FileInputStream(filePath);
		try
		{
			StreamUtils.copy(fis, baos);
			return baos.toByteArray();
		}
		finally
		{
			fis.close();
			baos.close();
		}
	}

public static String readText(String fileName) throws IOException
{
	// The encoding comes from the first two bytes, which means reading the start of the file
	// before the full read.
	final String encoding = detectFileEncoding(fileName);
	LOG.debug("file encoding is {}, reading the file...", encoding);
	return StreamUtils.readToString(new File(fileName), encoding);
}
	
	/**
	 * Missing entries default to the file's current time. If the stored lmt still equals the
	 * current time, the stored mt is returned: with mt 1500 and lmt 1000, a file now at 1000 gives
	 * 1500 and a file changed to 2000 gives 2000. A stored mt of 0 is returned as is.
	 */
	public static long getCachedModifiedTime(File file, SettingsStorage settingsStorage)
	{
		String analyzedPath = withTrailingSeparator(file.getParent()) + file.getName();
		SettingsSection section = settingsStorage.getSection(String.valueOf(analyzedPath.hashCode()));
		long actualModifiedTime = file.lastModified();
		long modifiedTimeFromStorage = section.getEntry(MODIFIED_TIME_KEY).asLong().or(actualModifiedTime);
		long actualModifiedTimeFromStorage = section.getEntry(LAST_MODIFIED_KEY).asLong().or(actualModifiedTime);

		return (modifiedTimeFromStorage != 0 && actualModifiedTimeFromStorage != actualModifiedTime) ? actualModifiedTime : modifiedTimeFromStorage;
	}

	/**
	 * Text after the last dot: "a.tar.gz" gives "gz", "name." gives "", and a name without a dot
	 * gives "".
	 */
	public static String getFileExtension(String fileName)
	{
		return fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length()) : "";
	}

	public static String getLowerCaseFileExtension(String fileName)
	{
		return getFileExtension(fileName).toLowerCase();
	}

	/**
	 * A dot at index 0 is not treated as an extension, so ".bashrc" is unchanged; "a.b.c" gives
	 * "a.b".
	 */
	public static String stripExtension(String info)
	{
		if (StringUtils.isNullOrEmpty(info))
		{
			return info;
		}

		int lastDotIndex = info.lastIndexOf('.');
		if (lastDotIndex > 0)
		{
			return info.substring(0, lastDotIndex);
		}
		return info;
	}

	public static String getTempFileName(String filePath)
	{
		return filePath + ".mrx.tmp";
	}


	/**
	 * Uses the slot after the highest existing backup; with versions 3 and only ".1" present, the
	 * base file becomes ".2". When ".3" exists the slots are shifted down and the base file takes
	 * ".3".
	 */
	public static void rotateBackups(String baseFilePath, int versions)
	{
		// Find the highest existing backup index
		int target = versions;
		for (; target > 0; target--)
		{
			File file = new File(baseFilePath + "." + target);
			if (file.exists())
				break;
		}
		// target can only go below zero when versions is negative; with versions 0 the base file
		// is renamed to ".0".
		if (target < 0)
		{
			target = 0;
		}
		// All backup slots are taken: shift them down and reuse the last one
		if (target == versions)
		{
			shiftBackups(baseFilePath, versions);
		}
		else
		{
			target++;
		}

		File origFile = new File(baseFilePath);
		if (origFile.exists())
		{
			File newFile = new File(origFile + "." + target);
			// Any file already in the target slot is deleted so the rename has a free destination.
			if (newFile.exists())
				newFile.delete();

			origFile.renameTo(newFile);
		}
	}

	public static boolean isDirectory2(String path)
	{
		return new File(path).isDirectory();
	}

	public static boolean fileExists(String path)
	{
		return new File(path).exists();
	}
}
