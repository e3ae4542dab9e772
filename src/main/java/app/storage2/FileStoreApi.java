package app.storage2;

import com.google.inject.ImplementedBy;

import java.io.File;
import java.io.IOException;

/**
 * Questions about files and the changes that replace or remove them.
 */
@ImplementedBy(LocalFileSystem.class)
public interface FileStoreApi {
    /**
     * An existing file that the agent can read.
     */
    boolean canRead(String path);

    boolean isDirectory(String path);

    /**
     * The file or folder at the path, whether or not it exists.
     */
    app.util2.FileWrapper getFileInfo(String path);

    boolean isNormalFile(String path);

    /**
     * A folder with nothing in it.
     */
    boolean isEmptyDirectory(String path);

    long getFileLength(String path);

    byte[] readBytes(String path) throws IOException;

    /**
     * Deletes the file, or the folder with everything under it; true when nothing is left.
     */
    boolean deleteRecursively(File file);

    boolean deleteFile(File file);

    /**
     * Renames the file to the destination, replacing it; true when moved.
     */
    boolean moveTo(String sourcePath, File destination);

    /**
     * Sets the Unix mode bits (as in {@link app.util2.FilePermission#getPermission()}).
     */
    void setMode(File file, int mode);
}
