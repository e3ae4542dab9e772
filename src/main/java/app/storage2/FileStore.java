/*
 * Reads, inspects, lists, moves and deletes files through java.io.File. Several checks (readable,
 * writable, exists, directory, empty) go through FileWrapper objects made by the injected factory,
 * so tests can change them. Directory listings are returned as FileListing trees, and file entries
 * are built with FileInfo using the injected SettingsStorage.
 */
package app.storage2;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import app.util2.FileCopier;
import app.util2.FileUtils2;
import app.util2.FileWrapper;
import app.util2.FileWrapperFactory;
import app.util2.StreamUtils;

import comm.messages.FileInfo;

import listing.FileListing;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class FileStore 
implements FileStoreApi {

    private final SettingsStorage fileSystem;
    private final FileWrapperFactory fileInfoFactory;

    private static final int SIZE_LIMIT_MB = 2;
    private static final int BUFFER_SIZE = 1024;

    @Inject
    public FileStore(SettingsStorage fileSystem, 
        FileWrapperFactory fileInfoFactory) {
        this.fileSystem = fileSystem;
        this.fileInfoFactory = fileInfoFactory;
    }

    @Override
    public byte[] readBytes(String path) throws IOException {
        // The whole file is held in memory. Both streams are closed even if the copy throws; a
        // missing file throws before the try.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        BufferedInputStream input = new BufferedInputStream(
            new FileInputStream(path));

        try {
            StreamUtils.copyStream(input, output);
        } finally {
            input.close();
            output.close();
        }
        return output.toByteArray();
    }

    @Override
    public FileWrapper getFileInfo(String filePath) {
        return fileInfoFactory.wrap(new File(filePath));
    }

    @Override
    public boolean canRead(String absoluteFilePath) {
        return getFileInfo(absoluteFilePath).isReadable();
    }

    @Override
    public boolean canWrite(String filePath) {
        return getFileInfo(filePath).isWritable();
    }

    /**
     * Does nothing: the mode is not applied.
     */
    @Override
    public void setMode(File file, int mode) {}

    @Override
    public void writeFile(String sourceFilePath, String destinationFilePath) throws IOException {
        StreamUtils.copyFileTo(sourceFilePath, new File(destinationFilePath));
    }

    @Override
    public boolean isFile2(String path) {
        return new File(path).isFile();
    }

    @Override
    public long getFileLength(String path) {
        return new File(path).length();
    }

    @Override
    public boolean isAtLeastTwoMegabytes(String path) {
        // Integer division by 1024 * 1024 rounds down. So 2,097,151 bytes gives 1 and returns
        // false, and 2,097,152 bytes gives 2 and returns true. A missing file has length 0.
        long fileSizeInMB = new File(path).length() / (BUFFER_SIZE * BUFFER_SIZE);
        return fileSizeInMB >= SIZE_LIMIT_MB;
    }

    @Override
    public void deleteRecursively(File file) {
        // A path that does not exist is a no-op. Children are removed before their parent, because
        // a directory can only be deleted once it is empty. Failed deletes are not reported.
        if (file.exists()) {
            File[] files = FileUtils2.listFilesOrEmpty(file);
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteRecursively(f);
                } else {
                    f.delete();
                }
            }
            file.delete();
        }
    }

    @Override
    public long getLastModified(String fileName) {
        return new File(fileName).lastModified();
    }

    @Override
    public boolean moveTo(String absoluteFilePath, File destinationFile) {
        return getFileInfo(absoluteFilePath).renameTo(destinationFile);
    }

    @Override
    public File[] listFilesFiltered(String path, FilenameFilter filter) {
        // java.io.File returns null here when the path is not a readable directory.
        return new File(path).listFiles(filter);
    }

    @Override
    public boolean isEmptyDirectory(String fileName) {
        FileWrapper directory = getFileInfo(fileName);
        return directory.isDirectory() && directory.listFiles(null).length == 0;
    }

    @Override
    public FileListing listTree(String root, boolean recursive) throws IOException {
        // The root is joined to child names with no separator added, so it must end with one. For
        // root "/a/" with a child directory "b", the child listing is "/a/b/". A missing root
        // gives an empty listing. Without recursion, child directories are added as empty
        // listings.
        FileListing listing = new FileListing(root);
        File rootDir = new File(root);
        if (rootDir.exists() && rootDir.isDirectory()) {
            String[] fileList = rootDir.list();
            if (fileList != null) {
                for (String fname : fileList) {
                    String fileName = root + fname;
                    if (FileUtils2.isDirectory2(fileName)) {
                        listing.addDirectory(recursive ? 
                    	    listTree(root + FileUtils2.withTrailingSeparator(fname), 
                                        recursive) : 
                            new FileListing(root + FileUtils2
                                .withTrailingSeparator(fname)));
                    } else {
                        listing.addFile(FileInfo.fromPath(fileName, fileSystem));
                    }
                }
            }
        }
        return listing;
    }

    @Override
    public boolean isDirectory(File file) {
        return getFileInfo(file.getPath()).isDirectory();
    }

    @Override
    public boolean exists(String filePath) {
        return getFileInfo(filePath).exists2();
    }

    @Override
    public FileCopier.CopyResult copyWithProgress(File source, File dest) throws IOException {
        return FileCopier.copyWithProgress(source, dest);
    }
}
