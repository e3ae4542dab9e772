/*
 * Wraps a java.io.File and forwards each query and operation to it, returning the File's own
 * results; the navigation methods hand back new FileWrapper instances instead of raw Files.
 */
package app.util2;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import app.function.Function1;

import app.stream.FluentStream;

public class FileWrapper {
    /**
     * Shared zero-length array used as the empty listing and as the type template for toArray.
     */
    public static final FileWrapper[] EMPTY = new FileWrapper[0];

    private final File file;

    public FileWrapper(File file) {
        this.file = file;
    }

    public boolean isExecutable() {
        return this.file.canExecute();
    }

    public boolean isReadable() {
        return this.file.canRead();
    }

    public boolean isWritable() {
        return this.file.canWrite();
    }

    public boolean delete() {
        return this.file.delete();
    }

    public boolean exists2() {
        // Checks the absolute form of the path, so a relative path is judged against the current
        // working directory.
        return this.file.getAbsoluteFile().exists();
    }

    public String getAbsolutePath() {
        return this.file.getAbsolutePath();
    }

    public String getCanonicalPath() throws IOException {
        return this.file.getCanonicalPath();
    }

    public File getFile() {
        return this.file;
    }

    public String getName() {
        return this.file.getName();
    }

    public String getParentPath() {
        return this.file.getParent();
    }

    public FileWrapper getParentWrapper() {
        // For a path with no parent, getParentFile returns null and the new wrapper holds null.
        return new FileWrapper(this.file.getParentFile());
    }

    public String getPath() {
        return this.file.getPath();
    }

    public boolean isDirectory() {
        return this.file.isDirectory();
    }

    public boolean isFile() {
        return this.file.isFile();
    }

    public FileWrapper[] listFiles(FilenameFilter filter) {
        File[] files = this.file.listFiles(filter);

        // File.listFiles returns null when the path is not a directory or cannot be read; that
        // case yields EMPTY instead.
        return files == null ? EMPTY : FluentStream.of(files)
          .map(new Function1<FileWrapper, File>() {
            @Override
            public FileWrapper invoke(File f) {
              return new FileWrapper(f);
            }
          })
          .toArray(EMPTY);
    }

    public boolean mkdir() {
        return this.file.mkdir();
    }

    public boolean mkdirs() {
        return this.file.mkdirs();
    }

    public boolean renameTo(File dest) {
        return this.file.renameTo(dest);
    }
}
