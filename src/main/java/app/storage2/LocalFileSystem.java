package app.storage2;

import app.util2.FilePermission;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The file APIs over the device's own file system (java.io and java.nio).
 */
public class LocalFileSystem implements FileOperationsApi, FilePermissionsApi, FileStoreApi {
    private static final Logger LOG = LoggerFactory.getLogger(LocalFileSystem.class);
    private static final int OWNER_READ = 256;
    private static final int OWNER_WRITE = 128;
    private static final int OWNER_EXECUTE = 64;
    private static final int OTHERS_READ = 4;
    private static final int OTHERS_WRITE = 2;
    private static final int OTHERS_EXECUTE = 1;

    @Override
    public void copyFile(final String sourcePath, final String destinationPath) throws IOException {
        copyFile(new File(sourcePath), new File(destinationPath));
    }

    @Override
    public void copyFile(final File source, final File destination) throws IOException {
        final File parent = destination.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot make folder " + parent);
        }
        Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Override
    public void copyRecursively(final File source, final File destination) throws IOException {
        if (source.isDirectory()) {
            if (!makeDirectories(destination)) {
                throw new IOException("Cannot make folder " + destination);
            }
            final File[] children = source.listFiles();
            if (children != null) {
                for (final File child : children) {
                    copyRecursively(child, new File(destination, child.getName()));
                }
            }
        } else {
            copyFile(source, destination);
        }
    }

    @Override
    public boolean makeDirectories(final File directory) {
        return directory.isDirectory() || directory.mkdirs();
    }

    @Override
    public boolean createDirectoryIn(final File parent, final String name) {
        return makeDirectories(new File(parent, name));
    }

    @Override
    public boolean applyPermission(final File file, final FilePermission permission) {
        setMode(file, permission.getPermission());
        return file.exists();
    }

    @Override
    public void applyPermissionsRecursively(final String path) throws IOException {
        File file = new File(path).getCanonicalFile();
        if (!file.exists()) {
            throw new IOException("No such file " + path);
        }
        file.setReadable(true, false);
        File folder = file.getParentFile();
        while (folder != null && folder.canWrite()) {
            folder.setReadable(true, false);
            folder.setExecutable(true, false);
            folder = folder.getParentFile();
        }
    }

    @Override
    public boolean canRead(final String path) {
        return path != null && new File(path).canRead();
    }

    @Override
    public app.util2.FileWrapper getFileInfo(final String path) {
        return new app.util2.FileWrapper(new File(path));
    }

    @Override
    public boolean isDirectory(final String path) {
        return new File(path).isDirectory();
    }

    @Override
    public boolean isNormalFile(final String path) {
        return new File(path).isFile();
    }

    @Override
    public boolean isEmptyDirectory(final String path) {
        final String[] names = new File(path).list();
        return names != null && names.length == 0;
    }

    @Override
    public long getFileLength(final String path) {
        return new File(path).length();
    }

    @Override
    public byte[] readBytes(final String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Override
    public boolean deleteRecursively(final File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (final File child : children) {
                deleteRecursively(child);
            }
        }
        return deleteFile(file);
    }

    @Override
    public boolean deleteFile(final File file) {
        return file.delete() || !file.exists();
    }

    @Override
    public boolean moveTo(final String sourcePath, final File destination) {
        try {
            Files.move(new File(sourcePath).toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (final IOException e) {
            LOG.error("Cannot move {} to {}", sourcePath, destination, e);
            return false;
        }
    }

    @Override
    public void setMode(final File file, final int mode) {
        // java.io.File sets a right for everyone or for the owner alone: the others' bit sets it
        // for everyone, then the owner's bit for the owner.
        file.setReadable((mode & OTHERS_READ) != 0, false);
        file.setReadable((mode & OWNER_READ) != 0, true);
        file.setWritable((mode & OTHERS_WRITE) != 0, false);
        file.setWritable((mode & OWNER_WRITE) != 0, true);
        file.setExecutable((mode & OTHERS_EXECUTE) != 0, false);
        file.setExecutable((mode & OWNER_EXECUTE) != 0, true);
    }
}
