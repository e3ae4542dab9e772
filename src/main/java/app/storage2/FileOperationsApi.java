package app.storage2;

import com.google.inject.ImplementedBy;

import java.io.File;
import java.io.IOException;

/**
 * Copies files and folders and makes folders.
 */
@ImplementedBy(LocalFileSystem.class)
public interface FileOperationsApi {
    /**
     * Copies the file, replacing the destination; its folder is made when missing.
     */
    void copyFile(String sourcePath, String destinationPath) throws IOException;

    void copyFile(File source, File destination) throws IOException;

    /**
     * Copies a file, or a folder with everything under it, to the destination.
     */
    void copyRecursively(File source, File destination) throws IOException;

    /**
     * Makes the folder and its missing parents; true when it exists afterwards.
     */
    boolean makeDirectories(File directory);

    /**
     * Makes the named folder inside the parent; true when it exists afterwards.
     */
    boolean createDirectoryIn(File parent, String name);
}
