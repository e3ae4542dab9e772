/*
 * Abstracts file access so callers can open a Reader on a path or stream a File's bytes into an
 * OutputStream.
 */
package app.util2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;

public interface FileStreamAccess {
	Reader openReader(String path) throws FileNotFoundException;
	void copyTo(File source, OutputStream output) throws IOException;
}
