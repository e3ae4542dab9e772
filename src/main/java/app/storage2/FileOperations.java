/*
 * File and directory operations built on java.io.File, with FileStoreApi used for recursive
 * deletes and moves. The create methods replace what is already there: an existing file or
 * directory is removed before the new one is made. Copies go through copyFile, which makes sure
 * the destination's parent folder exists and then lets StreamUtils copy the bytes, so
 * copyRecursively can copy single files into folders that are not there yet.
 */
package app.storage2;

import com.google.inject.Inject;

import app.util2.FileUtils2;
import app.util2.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileOperations 
implements FileOperationsApi {

    private final FileStoreApi fileStore;

    private static final String TEMP_FILE_PREFIX = "mobi";

    private static final Logger logger = LoggerFactory
        .getLogger(FileOperations.class);
    
    @Inject
    public FileOperations(FileStoreApi fileStore) {
        this.fileStore = fileStore;
    }

    // private

    private void ensureParentDirectory(String destinationFilePath) {
        // Does nothing when the path has no parent or the parent already exists. A failed mkdirs
        // is only logged, and the caller goes on with the copy anyway.
        File parentDir = new File(destinationFilePath).getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            logger.debug("target file parent folder doesn't exist - '{}' - creating", 
                parentDir);
            boolean dirCreated = makeDirectories(parentDir);
            if (!dirCreated) {
                logger.error("failed to create parent folder - '{}'", parentDir);
            }
        }
    }

    // public

    @Override
    public File newFile(String filePath) throws IOException {
        return new File(filePath);
    }

    @Override
    public File createChildFile(String directoryPath, String filename) throws IOException {
        File parentDir = new File(directoryPath);
        return createFileIn(parentDir, filename);
    }

    @Override
    public File createTempFile(String directoryPath) throws IOException {
        // The directory must already exist. With a null suffix, java.io.File gives the name the
        // "mobi" prefix and a ".tmp" ending.
        File tempFile = File.createTempFile(TEMP_FILE_PREFIX, null, 
            new File(directoryPath));
        return tempFile;
    }

    @Override
    public boolean makeDirectories(File dir) {
        return dir.mkdirs();
    }

    @Override
    public File createChildDirectory(String directoryPath, String filename) throws IOException {
        File parentDir = new File(directoryPath);
        return createDirectoryIn(parentDir, filename);
    }

    @Override
    public File createDirectoryIn(File parentDir, String filename) throws IOException {
        if (!parentDir.exists() || !parentDir.isDirectory())
            throw new FileNotFoundException("Directory doesn't " +
                    "exist or is not a directory.");

        // An existing entry of that name is deleted recursively first. If it cannot be removed,
        // mkdir returns false, and this surfaces as the IOException below.
        File dir = new File(parentDir, filename);

        if (dir.exists()) {
            fileStore.deleteRecursively(dir);
        }
        if (!dir.mkdir()) {
            throw new IOException("Creation of directory failed.");
        }

        return dir;
    }

    @Override
    public void copyRecursively(File src, File dest) throws IOException {
        // A source directory is mirrored child by child. If the destination neither exists nor can
        // be created, its children are skipped without an error. Anything that is not a directory
        // is copied through copyFile.
        if (src.isDirectory()) {
            if (dest.exists() || dest.mkdirs()) {
                for (String fileName : FileUtils2.listFileNames(src)) {
                    copyRecursively(new File(src, fileName),
                            new File(dest, fileName));
                }
            }
            return;
        }
        copyFile(src.getPath(), dest.getPath());
    }

    @Override
    public boolean makeDirectory(String path) throws IOException {
        // Creates only the last path element; makeDirectories creates missing parents too.
        return new File(path).mkdir();
    }

    @Override
    public boolean moveFile(String oldPath, String newPath) {
        return fileStore.moveTo(oldPath, new File(newPath));
    }

    @Override
    public boolean createNewFile2(String path) throws IOException {
        return new File(path).createNewFile();
    }

    @Override
    public File createFileIn(File parentDir, String filename) throws IOException {
        if (!parentDir.exists() || !parentDir.isDirectory()) {
            throw new FileNotFoundException("Directory doesn't " +
                    "exist or is not a directory");
        }

        File file = new File(parentDir, filename);
        // An existing file is deleted first, and its delete result is not checked. If that
        // deletion fails, for example on a non-empty directory, createNewFile returns false and
        // the method throws.
        if (file.exists()) {
            file.delete();
        }
        if (!file.createNewFile()) {
            throw new IOException("Creation of directory failed");
        }

        return file;
    }

    @Override
    public void copyFile(String sourceFilePath, String destinationFilePath) throws IOException {
        logger.debug("begin - sourceFilePath: '{}', destinationFilePath: '{}'", 
            sourceFilePath, destinationFilePath);
        
        // Must run before the byte copy, because the copy needs the parent folder to exist.
        ensureParentDirectory(destinationFilePath);

        StreamUtils.copyFile(sourceFilePath, destinationFilePath);
        logger.debug("end");
    }

}
