/*
 * File-operation contract. With @ImplementedBy, Guice falls back to FileOperations when no
 * explicit binding is given. The create methods replace an entry that is already there and throw
 * FileNotFoundException when the parent is not a directory.
 */
package app.storage2;

import com.google.inject.ImplementedBy;

import java.io.File;
import java.io.IOException;

@ImplementedBy(FileOperations.class)
public interface FileOperationsApi {

    File newFile(String filePath) throws IOException;

    File createChildFile(String directoryPath, String filename) throws IOException;

    File createTempFile(String cachePath) throws IOException;

    boolean makeDirectories(File file);

    File createChildDirectory(String directoryPath, String filename) throws IOException;

    File createDirectoryIn(File file, String string) throws IOException;

    void copyRecursively(File file, File file2) throws IOException;

    boolean makeDirectory(String path) throws IOException;

    /**
     * Returns false instead of throwing when the move fails.
     */
    boolean moveFile(String oldPath, String newPath);

    boolean createNewFile2(String fileName) throws IOException;

    File createFileIn(File file, String string) throws IOException;

    void copyFile(String oldPath, String newPath) throws IOException;

}
