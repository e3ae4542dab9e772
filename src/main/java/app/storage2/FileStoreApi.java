/*
 * Contract for file reads, checks, listing, moving and deletion. With @ImplementedBy, Guice falls
 * back to FileStore when no explicit binding is given.
 */
package app.storage2;

import com.google.inject.ImplementedBy;

import app.util2.FileCopier;
import app.util2.FileWrapper;

import listing.FileListing;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

@ImplementedBy(FileStore.class)
public interface FileStoreApi {

    byte[] readBytes(String filePath) throws IOException;

    FileWrapper getFileInfo(String filePath);

    boolean canRead(String absoluteFilePath);

    boolean canWrite(String absoluteFilePath);

    void setMode(File file, int permissions);

    void writeFile(String sourceFilePath, String destinationFilePath) throws IOException;

    boolean isFile2(String fileName);

    long getFileLength(String fileName);

    /**
     * The size is measured in whole mebibytes, rounded down.
     */
    boolean isAtLeastTwoMegabytes(String fileName);

    void deleteRecursively(File file);

    long getLastModified(String fileName);

    boolean moveTo(String absoluteFilePath, File destinationFile);

    File[] listFilesFiltered(String dir, FilenameFilter filter);

    boolean isEmptyDirectory(String path);

    /**
     * The directory argument must end with a separator, because children are named by appending to
     * it.
     */
    FileListing listTree(String dir, boolean recursive) throws IOException;

    boolean isDirectory(File file);

    boolean exists(String filePath);

    FileCopier.CopyResult copyWithProgress(File file, File targetFile) throws IOException;
    
}
