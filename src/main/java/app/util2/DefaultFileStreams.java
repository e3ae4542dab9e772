/*
 * Opens files for the FileStreamAccess interface using plain java.io and java.nio calls.
 */
package app.util2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;

public class DefaultFileStreams implements FileStreamAccess
{
	@Override
	public Reader openReader(String path) throws FileNotFoundException {
		// No charset is given, so the reader decodes with the platform default charset.
		return new InputStreamReader(new FileInputStream(path));
	}

	@Override
	public void copyTo(File source, OutputStream output) throws IOException {
		// Files.copy leaves the output stream open; the caller must close it.
		Files.copy(source.toPath(), output);
	}
}
