package app.util2;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.storage2.FileOperationsApi;
import app.storage2.FileStoreApi;

/**
 * Encapsulates main logic in copying files
 */
public class FileCopier {
    private final FileStoreApi fileStore;

    private final FileOperationsApi fileOperations;

    @Inject
    public FileCopier(FileStoreApi fileStore,
                      FileOperationsApi fileOperations) {
        this.fileStore = fileStore;
        this.fileOperations = fileOperations;
    }

    /**
     * Copy files from source path to destination.
     * Behaviour is defined as follows:
     * <ul>
     * <li>If the source is a mask with <code>'?'</code> or <code>'*'</code> in its file name, all matching entries of the
     * source directory are copied into the destination directory, which is created if it does not exist.</li>
     * <li>If the source is a single file and the destination is an existing directory or ends with a directory
     * separator, the file is copied into that directory under the same name. Otherwise the destination is taken as
     * the target file path.</li>
     * <li>If the source is a directory, all its contents are copied into the destination directory, which is created
     * if it does not exist.</li>
     * </ul>
     * Existing files in the destination are overwritten.
     * Fails if the source is a mask and the destination is an existing file.
     *
     * @throws IOException Thrown if source or destination path is incorrect or if some IO error occurs during copying.
     */
    public void copyFiles(String source, String dest) throws IOException {
        // Source and destination are resolved and validated in the FileCopyOperation constructor.
        // Path errors therefore throw IOException before any file is copied.
        new FileCopyOperation(source, dest, fileStore, fileOperations).execute();
    }

    /**
     * Copies one file to the target, replacing it, and tells how many bytes were copied.
     */
    public static CopyResult copyWithProgress(File source, File target) throws IOException {
        long copied = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                copied += read;
            }
        }
        return new CopyResult(copied, source.length());
    }

    /**
     * What a copy did: the bytes copied and the size of the source.
     */
    public static final class CopyResult {
        private final long bytesCopied;
        private final long sourceLength;

        public CopyResult(long bytesCopied, long sourceLength) {
            this.bytesCopied = bytesCopied;
            this.sourceLength = sourceLength;
        }

        public long getBytesCopied() {
            return bytesCopied;
        }

        public boolean isComplete() {
            return bytesCopied == sourceLength;
        }
    }
}
