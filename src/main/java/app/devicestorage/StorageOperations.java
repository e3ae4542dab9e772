package app.devicestorage;

import com.google.inject.Inject;

import app.storage2.FileOperationsApi;
import app.storage2.FileStoreApi;
import app.storage2.PathProvider;
import app.util2.StreamOpener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Written (stood in no file): the file operations of the persistent storage directory that the
 * storage modules bind (agent.storage: PersistentDataManager, BackupPersistence,
 * PersistentInstanceManager, StoragePathProvider), read off their calls and comments. The
 * directory holds a "databases" folder with the data file and a copy of each registered folder.
 */
public class StorageOperations {
    private static final Logger LOGGER = LoggerFactory.getLogger(StorageOperations.class);
    private static final String DATABASES = "databases";

    private final FileOperationsApi fileOps;
    private final FileStoreApi fileStore;

    @Inject
    public StorageOperations(final FileOperationsApi fileOps, final FileStoreApi fileStore) {
        this.fileOps = fileOps;
        this.fileStore = fileStore;
    }

    /** The database folder of a storage directory, e.g. "/enterprise/usr/mobicontrol/databases". */
    public String getDatabaseDirectory(final String storageDir) {
        return new File(storageDir, DATABASES).getPath();
    }

    /** Creates the storage directory and its database folder where missing. */
    public void prepareDirectory(final String storageDir) {
        fileOps.makeDirectories(new File(getDatabaseDirectory(storageDir)));
    }

    /**
     * Copies each selected item that is not one of the linked folders into the storage directory,
     * under its own name.
     */
    public void syncBackupItems(final List<String> items, final String storageDir, final Collection<String> folders) {
        for (final String item : items) {
            if (folders.contains(item)) {
                continue;
            }
            final File source = new File(item);
            if (source.exists()) {
                try {
                    fileOps.copyRecursively(source, new File(storageDir, source.getName()));
                } catch (final IOException e) {
                    LOGGER.error("failed to copy [{}] to [{}]", item, storageDir, e);
                }
            }
        }
    }

    /** Leaves the storage directory and its folders readable and searchable by every user. */
    public void finalizeDirectory(final File dir) {
        if (!dir.isDirectory()) {
            return;
        }
        dir.setReadable(true, false);
        dir.setExecutable(true, false);
        final File[] children = dir.listFiles(File::isDirectory);
        if (children != null) {
            for (final File child : children) {
                finalizeDirectory(child);
            }
        }
    }

    /** True when this process can write the storage directory and every file directly in it. */
    public boolean hasOwnership(final String storageDir) {
        final File dir = new File(storageDir);
        if (!dir.canWrite()) {
            return false;
        }
        final File[] children = dir.listFiles();
        if (children != null) {
            for (final File child : children) {
                if (!child.canWrite()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Writes the named script (an asset) into the temporary folder and returns its path. */
    public String extractScript(final String name, final PathProvider pathProvider, final StreamOpener streamOpener)
            throws IOException {
        final File target = new File(pathProvider.getTmpDirectory(), name);
        try (InputStream in = streamOpener.open(name); OutputStream out = new FileOutputStream(target)) {
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return target.getPath();
    }

    public void deleteTree(final String path) {
        fileStore.deleteRecursively(new File(path));
    }

    public void copyTree(final String source, final String target) throws IOException {
        fileOps.copyRecursively(new File(source), new File(target));
    }

    /** The path with its links followed; the path itself when it cannot be resolved. */
    public String resolvePath(final String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (final IOException e) {
            return path;
        }
    }
}
